/*
 * Pairs an error code with its message, and neither can be null.
 */
package com.tormevia.nmg.model

data class ErrorData(val code:String,val message:String)
