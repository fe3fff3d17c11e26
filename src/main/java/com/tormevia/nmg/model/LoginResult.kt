/*
 * Holds access and refresh tokens and an integer expiry, and its error field can't be null.
 */
package com.tormevia.nmg.model

data class LoginResult(val access_token:String,val refresh_token:String,val expires_in:Int,val error: ErrorData)
