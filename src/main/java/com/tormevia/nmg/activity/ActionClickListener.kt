/*
 * Handles clicks on several login-screen controls, with the integer type given at construction
 * choosing the action. LoginActivity assigns types 0 to 6 to its views in initViews. On each click
 * the target is cast to LoginActivity, and the listener reads and writes that activity's
 * fromSource, passwordVisible and mGoogleSignInClient fields directly. Google sign-in starts here,
 * but its result comes back in LoginActivity.onActivityResult under request code 1004.
 */
package com.tormevia.nmg.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.sundaymore.mobileapp.R

import kotlinx.android.synthetic.main.activity_login.*

class ActionClickListener(val type: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The cast throws ClassCastException for any other target type, so every instance must be
        // built with a LoginActivity.
        val activity = target as LoginActivity
        when (type) {
            0 -> { //google
                val cm =
                    activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val netInfo = cm.activeNetworkInfo
                // With no active network, or one that is not available, a long toast is shown and
                // the sign-in intent is not launched.
                if (netInfo == null || !netInfo.isAvailable) {
                    Toast.makeText(activity, "尚未連接網絡", Toast.LENGTH_LONG).show()
                    return
                }
                val signInIntent = activity.mGoogleSignInClient.signInIntent
                // This request code must match the 1004 check in LoginActivity.onActivityResult,
                // which turns the result into a social login.
                activity.startActivityForResult(signInIntent, 1004)

            }
            1 -> { //back
                activity.finish()
            }
            2 -> { //skip
                // tv_skip is visible only when fromSource is "guide" (see initViews), and in that
                // case MainActivity is opened before this screen closes.
                if (activity.fromSource == "guide") {
                    var i = Intent(activity, MainActivity::class.java)
                    activity.startActivity(i)
                }
                activity.finish()
            }
            3 -> { //hide keyboard
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    activity.el_email.windowToken,
                    0
                )
            }
            4 -> { //register
                var i = Intent(activity, RegisterActivity::class.java)
                // The "from" extra is passed on only when fromSource is non-null, so
                // RegisterActivity gets the same source this screen received.
                if (activity.fromSource != null) {
                    i.putExtra("from", activity.fromSource)
                }

                activity.startActivity(i)
            }
            5 -> { //reset password
                var i = Intent(activity, ResetPasswordActivity::class.java)
                activity.startActivity(i)
            }
            6 -> { //toggle password visibility
                // The flag flips first, so the branch applies the new state: visible shows plain
                // text with the hide icon, and hidden masks the text with the show icon.
                activity.passwordVisible = !activity.passwordVisible
                if (activity.passwordVisible) {
                    activity.iv_password_hide.setImageResource(R.drawable.password_hide)
                    activity.et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    activity.iv_password_hide.setImageResource(R.drawable.password_show)
                    activity.et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
            else -> throw NullPointerException()
        }
    }

}
