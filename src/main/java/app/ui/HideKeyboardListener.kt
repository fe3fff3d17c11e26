/*
 * On each touch-down it hides the soft keyboard for the comment field inside detailView and clears
 * that field's focus. It returns false so the touch still reaches the view's normal handling.
 */
package app.ui

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.tormevia.nmg.R
import com.tormevia.nmg.widget.NewsDetailView

class HideKeyboardListener(private val detailView: View) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            // Looked up on every press, so detailView's layout must contain el_comment.
            val comment = detailView.findViewById<EditText>(R.id.el_comment)
            val imm = detailView.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(comment.windowToken, 0)
            comment.clearFocus()
            // Kept focusable after clearFocus so that tapping the field can focus it and bring the
            // keyboard back.
            comment.isFocusable = true
        }

        return false
    }

}
