/*
 * A comment's message and created_at strings plus its PostBy value.
 */
package com.tormevia.nmg.model

data class CommentInfo(val message: String, val created_at: String, val post_by: PostBy)
