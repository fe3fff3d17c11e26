package com.tormevia.nmg.model

/**
 * Both key and value stay plain strings; nothing is parsed here.
 */
data class Target(
    val key: String,
    val value: String
)
