/*
 * Handles clicks on a news detail view, with behavior chosen by the action number given at
 * construction. Action 0 moves up to three more comments from the view's full list into its shown
 * list and hides the "look more" control once both lists match in size. Action 1 swaps the
 * no-network layout for the loading spinner and posts a refresh event. Actions 2 and 3 both hide
 * the keyboard and unfocus the comment field. Any other action throws.
 */
package app.ui

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.tormevia.nmg.R
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.widget.NewsDetailView
import org.greenrobot.eventbus.EventBus

class NewsDetailClickListener(val action: Int, val detailView: NewsDetailView) : View.OnClickListener {
    override fun onClick(v: View) {

        // Each action value handles a different clickable element of the detail view
        when (action) {
            0 -> {
                // The offset advances only when a comment remains, so with 7 comments and offset
                // 6, one comment is added and the offset stops at 7.
                var i = 1
                while (i <= 3) {
                    if (detailView.postComments.size > detailView.commnetOffset) {
                        detailView.displayCommnets.add(detailView.postComments.get(detailView.commnetOffset))
                        detailView.commnetOffset++
                    }
                    i++
                }
                if (detailView.postComments.size == detailView.displayCommnets.size) {
                    val mLookMoreTv = detailView.findViewById<TextView>(R.id.tv_look_more)
                    mLookMoreTv.visibility = View.GONE
                }
                // The adapter is notified only after the loop, so the list redraws once per click.
                detailView.commentAdapter.notifyDataSetChanged()
            }
            1 -> {
                val mNoNetLayout = detailView.findViewById<RelativeLayout>(R.id.rl_no_net)
                mNoNetLayout.visibility = View.GONE
                val progressBar = detailView.findViewById<ProgressBar>(R.id.progress_loading)
                progressBar.visibility = View.VISIBLE
                // The spinner is shown before the reload is requested through the default
                // EventBus.
                EventBus.getDefault().post(NmgMessageEvent.refreshDetailData())
            }
            2 -> {
                val commentEt = detailView.findViewById<EditText>(R.id.el_comment)
                val imm1 = detailView.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm1.hideSoftInputFromWindow(commentEt.windowToken, 0)
                commentEt.clearFocus()
                // Keeps the field focusable so a later tap can focus it again.
                commentEt.isFocusable = true
            }
            3 -> {
                val commentEt = detailView.findViewById<EditText>(R.id.el_comment)
                val imm = detailView.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(commentEt.windowToken, 0)
                commentEt.clearFocus()
                commentEt.isFocusable = true
            }
            else -> throw NullPointerException()
        }
    }
}
