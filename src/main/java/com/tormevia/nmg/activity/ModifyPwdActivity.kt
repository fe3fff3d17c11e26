/*
 * Handles the change-password screen. It checks the three password fields locally, then sends them
 * with the stored access token and user id through RepositoryImp.modifyPwd inside
 * viewModel.launchUI. The submitting flag and progress_loading are set before the request and
 * cleared either when the result comes back or in checkCode. One nested listener class, chosen by
 * an integer type, serves the back button, the keyboard-dismiss area and the three show/hide eye
 * icons, and each icon toggles its own visibility flag.
 */
package com.tormevia.nmg.activity

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.viewmodel.BaseViewModel

import kotlinx.android.synthetic.main.activity_modify_pwd.*

class ModifyPwdActivity:BaseViewModelActivity<BaseViewModel>() {
    override fun loadData() {
    }

    override fun initViews() {
        tv_title.text = "修改密碼"
        rl_share.visibility = View.INVISIBLE
        rl_back.setOnClickListener(ModifyPwdClickListener(0, this))
        rl_modify_view.setOnClickListener(ModifyPwdClickListener(1, this))
        iv_password_hide_now.setOnClickListener(ModifyPwdClickListener(2, this))
        iv_password_again_hide.setOnClickListener(ModifyPwdClickListener(3, this))
        iv_password_hide.setOnClickListener(ModifyPwdClickListener(4, this))
        btn_modify.setOnClickListener {
            // Taps are ignored while submitting is true, so a second press cannot start a
            // duplicate request before the first one clears the flag.
            if(submitting){return@setOnClickListener}
            // Inputs are trimmed before they are checked and sent, so "  " counts as empty and "
            // abc " is submitted as "abc".
            val passwordNow = et_password_now.text.toString().trim()
            val passwordNew = et_password_new.text.toString().trim()
            val passwordAgain = et_password_again.text.toString().trim()
            if(passwordNow.isEmpty() || passwordNew.isEmpty() || passwordAgain.isEmpty()){
                showToast("密碼不能為空")
                return@setOnClickListener
            }
            // Only the new and confirmation fields must match; the current password is not
            // compared with them.
            if(passwordNew != passwordAgain) {
                showToast("兩次輸入密碼不一致")
                return@setOnClickListener
            }
            submitting = true
            progress_loading.visibility = View.VISIBLE
            viewModel.launchUI {
                // Token and user id are read when the block runs, not when the button is tapped.
                val token = NmgApplication.instance.preferences.accessToken
                val userId = NmgApplication.instance.userId
                val result = repository.modifyPwd(token, userId, passwordNow, passwordNew)
                submitting = false
                progress_loading.visibility = View.GONE
                // On success the tip dialog is shown and the screen stays open; on failure the
                // error message from the result is toasted and the fields keep their contents.
                if (result.status) {
                    tip_dialog.visibility = View.VISIBLE
                    tip_dialog.setTvContent("密碼成功更新")
                } else {
                    showToast(result.error.message)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_modify_pwd
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    // Guards btn_modify against re-entry; it is set just before the request and cleared after the
    // result or in checkCode.
    var submitting = false

    /**
     * A failed request ends here: the spinner goes and the button takes taps again.
     */
    override fun checkCode(code: String) {
        super.checkCode(code)
        submitting = false
        progress_loading.visibility = View.GONE
    }
    // Each flag records whether its field currently shows plain text; all start false and are
    // flipped by listener types 2, 4 and 3 respectively.
    private var nowPwdVisible = false
    private var newPwdVisible = false
    private var againPwdVisible = false
    private val repository = RepositoryImp()

    // type picks the action: 0 closes the screen, 1 hides the keyboard, 2 toggles the current
    // field, 3 the confirmation field and 4 the new field; any other value does nothing.
    class ModifyPwdClickListener(
        val type: Int,
        val activity: ModifyPwdActivity
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            when(type){
                0 -> activity.finish()
                1 -> {
                    // The window token of et_password_now identifies the whole window, so the
                    // keyboard closes whichever field has focus.
                    val inputMethodManager = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(activity.et_password_now.windowToken, 0)
                }
                2 -> {
                    activity.nowPwdVisible = activity.nowPwdVisible.not()
                    // Plain text pairs with the password_hide icon and masked text with
                    // password_show; the other two branches follow the same pattern.
                    if(activity.nowPwdVisible){
                        activity.iv_password_hide_now.setImageResource(R.drawable.password_hide)
                        activity.et_password_now.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        activity.iv_password_hide_now.setImageResource(R.drawable.password_show)
                        activity.et_password_now.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                }
                3 -> {
                    activity.againPwdVisible = activity.againPwdVisible.not()
                    if(activity.againPwdVisible){
                        activity.iv_password_again_hide.setImageResource(R.drawable.password_hide)
                        activity.et_password_again.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        activity.iv_password_again_hide.setImageResource(R.drawable.password_show)
                        activity.et_password_again.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                }
                4 -> {
                    activity.newPwdVisible = activity.newPwdVisible.not()
                    if(activity.newPwdVisible){
                        activity.iv_password_hide.setImageResource(R.drawable.password_hide)
                        activity.et_password_new.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        activity.iv_password_hide.setImageResource(R.drawable.password_show)
                        activity.et_password_new.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                }
            }
        }

    }
}
