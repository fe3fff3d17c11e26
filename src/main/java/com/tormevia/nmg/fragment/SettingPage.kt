/*
 * Shows the account settings tab: the signed-in user's profile, a row of social media links, a
 * push notification switch, nickname and avatar editing, and the login, logout and password entry
 * points. Whether the user counts as signed in is decided only by a non-empty refresh token in
 * AppPreferences, which initData, updateLoginState and the logout handler all read. A new avatar
 * goes from the picker through request code 1001, then for gallery images through crop request
 * 1002, and ends in uploadAvator, which sends it as a base64 data URI. A LoginSuccess event from
 * EventBus refreshes the layout and reloads the profile.
 */
package com.tormevia.nmg.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.firebase.messaging.FirebaseMessaging
import com.sundaymore.mobileapp.R as MobileR
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tormevia.nmg.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.ContactUsActivity
import com.tormevia.nmg.activity.LoginActivity
import com.tormevia.nmg.activity.ModifyPwdActivity
import com.tormevia.nmg.activity.WebViewActivity
import com.tormevia.nmg.firebase.FCMHandler
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.viewmodel.BaseViewModel

import app.base.BaseFragment
import app.prefs.AnalyticsTracker
import app.prefs.AppPreferences
import app.prefs.GlideApp

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.runBlocking

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingPage : BaseFragment<BaseViewModel>() {

    /**
     * Lazy, so the context is first read on use after the fragment is attached; context!! throws
     * if this is first touched while detached.
     */
    private val preferences by lazy { AppPreferences(context!!) }
    private val repository = RepositoryImp()

    /**
     * Tracks whether the nickname editor or the plain name label is showing; flipped by the
     * rl_modify_name click.
     */
    private var isNameEditing = false
    /**
     * Set while a logout request is running so repeated taps do not start a second one; cleared
     * when the request finishes or in onError.
     */
    private var isLoading = false

    /**
     * In-memory copy of preferences.hasSelecteInterestFlag, loaded in initViews and flipped by the
     * switch.
     */
    private var isFcmEnabled = true

    /**
     * Hides the loading overlay and clears isLoading, so a failed logout leaves the screen usable
     * and the button tappable again.
     */
    override fun onError(code: String) {
        super.onError(code)
        view!!.findViewById<RelativeLayout>(R.id.progress_loading).visibility = View.GONE
        isLoading = false
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun getLayoutId(): Int {
        return MobileR.layout.tab_setting
    }

    override fun onReleaseViews() {
    }

    override fun initData() {
        viewModel.launchUI {

            // No refresh token means the user is logged out, so no profile is fetched and the
            // logged-out layout from updateLoginState stays.
            if (preferences.refreshToken.isNullOrEmpty()) {
                return@launchUI
            }

            val userResult = repository.getUserInfo("0")
            // Stores the returned user_id in the application object, where the nickname and avatar
            // uploads read it as uid.
            NmgApplication.getInstance().setUserId(userResult.user_id)
            AnalyticsTracker.instance.setUserInfo(userResult)


            view!!.findViewById<TextView>(R.id.tv_name).text = userResult.nickname
            view!!.findViewById<EditText>(R.id.et_modify_name).setText(userResult.nickname)


            // The guest image is set first, so a user with no avatar still sees it; Glide replaces
            // it only when an avatar URL exists.
            view!!.findViewById<ImageView>(R.id.iv_user_logo)
                .setImageResource(MobileR.drawable.user_guest)
            if (!userResult.avatar.isNullOrEmpty()) {
                GlideApp.with(context!!)
                    .load(userResult.avatar)
                    .transform(CircleCrop())
                    .into(view!!.findViewById<ImageView>(R.id.iv_user_logo))
            }
        }
    }

    override fun initViews() {


        view!!.findViewById<RelativeLayout>(R.id.rl_back).visibility = View.INVISIBLE
        view!!.findViewById<RelativeLayout>(R.id.rl_share).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.tv_title).text = "我的帳戶"

        view!!.findViewById<TextView>(R.id.tv_version).text = "App Version 1.3"


        // context?.let makes a click that arrives after the fragment is detached do nothing
        // instead of crashing.
        view!!.findViewById<RelativeLayout>(R.id.rl_contact_us).setOnClickListener {
            context?.let { onContactClick(it) }
        }

        view!!.findViewById<RelativeLayout>(R.id.rl_protocol).setOnClickListener {
            context?.let { onProtocolClick(it) }
        }

        view!!.findViewById<RelativeLayout>(R.id.rl_privacy).setOnClickListener {
            context?.let { onPrivacyClick(it) }
        }

        // Cleared before rebuilding so the icon row does not hold duplicates if this runs again.
        view!!.findViewById<LinearLayout>(R.id.social_media_container).removeAllViews()
        context?.let {

            // The two arrays are paired by index: logo i opens link i, so the links array needs at
            // least as many entries as the logos.
            val social_logo_array = resources.getStringArray(MobileR.array.social_media_services)
            val social_link_array = resources.getStringArray(MobileR.array.social_media_links)

            val screenWidth = resources.displayMetrics.widthPixels
            // measure(0, 0) measures with unspecified constraints, so measuredWidth holds the
            // label's natural width before layout has run.
            view!!.findViewById<TextView>(R.id.social_media_lbl).measure(0, 0)
            // 32dp in pixels. At 480 dpi the factor is 480 / 160 = 3, so size is 96 px and
            // sidePadding below is 279 px; with a 1080 px screen, a 200 px label and 5 icons, the
            // margin is (1080 - 279 - 200 - 480) / 4 = 30.25, kept as 30.
            val size =
                (it.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 32).toInt()
            val sidePadding =
                (it.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 93)
            val maxLefMargin = 100F

            // Spread the icons over the width left beside the label, capped at maxLefMargin
            val margin =
                Math.min(
                    maxLefMargin,
                    (screenWidth - sidePadding - view!!.findViewById<TextView>(R.id.social_media_lbl).measuredWidth - social_logo_array.size * size) / (social_logo_array.size - 1)
                )

            // With n icons there are n - 1 gaps, matching the divisor of margin; with one icon
            // that division gives infinity, min picks 100, and the only icon gets no margin
            // anyway.
            for ((index, value) in social_logo_array.withIndex()) {
                // Looks up a drawable named "sns_logo_" plus the array entry; getIdentifier
                // returns 0 when no such drawable exists.
                val resourceId = resources.getIdentifier(
                    "sns_logo_$value", "drawable", it.getPackageName()
                )
                val icon = ImageView(it)
                icon.setImageResource(resourceId)

                val params = LinearLayout.LayoutParams(
                    size, size
                )
                // Only the gaps between icons get the margin, so the first icon starts at the
                // container's left edge.
                params.leftMargin = if (index == 0) 0 else margin.toInt()
                view!!.findViewById<LinearLayout>(R.id.social_media_container).addView(icon)
                icon.setLayoutParams(params)

                icon.setOnClickListener {
                    val url = social_link_array.get(index)
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                }
            }
        }

        // Applies the saved switch state at start: when off, FCM auto-init is turned off and
        // FCMHandler.disableFcm runs on its own new thread, not the UI thread.
        isFcmEnabled = preferences.hasSelecteInterestFlag
        if (isFcmEnabled) {
            view!!.findViewById<ImageView>(R.id.fcm_sw).setImageResource(MobileR.drawable.switch_on)
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
        } else {
            view!!.findViewById<ImageView>(R.id.fcm_sw).setImageResource(MobileR.drawable.off)
            FirebaseMessaging.getInstance().isAutoInitEnabled = false
            Thread(FCMHandler.disableFcm).start()
        }

        // Repeats the start-up branches for the new state each time the switch is tapped.
        view!!.findViewById<ImageView>(R.id.fcm_sw).setOnClickListener {
            isFcmEnabled = !isFcmEnabled
            // The new state is saved before it is applied, so the next initViews restores it.
            preferences.hasSelecteInterestFlag = isFcmEnabled
            if (isFcmEnabled) {
                view!!.findViewById<ImageView>(R.id.fcm_sw).setImageResource(MobileR.drawable.switch_on)
                FirebaseMessaging.getInstance().isAutoInitEnabled = true
            } else {
                view!!.findViewById<ImageView>(R.id.fcm_sw).setImageResource(MobileR.drawable.off)
                FirebaseMessaging.getInstance().isAutoInitEnabled = false
                Thread(FCMHandler.disableFcm).start()
            }

        }

        // Tapping again before pressing Done hides the editor and shows the label without saving
        // the typed text.
        view!!.findViewById<RelativeLayout>(R.id.rl_modify_name).setOnClickListener {
            isNameEditing = !isNameEditing
            if (isNameEditing) {
                view!!.findViewById<TextView>(R.id.tv_name).visibility = View.GONE
                view!!.findViewById<EditText>(R.id.et_modify_name).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
                view!!.findViewById<EditText>(R.id.et_modify_name).visibility = View.GONE
            }
        }

        // On the Done action the typed text is copied to the label at once, and the keyboard
        // hiding and nickname upload run 200 ms later; returning true consumes the action, false
        // leaves other actions to default handling.
        view!!.findViewById<EditText>(R.id.et_modify_name).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                view!!.findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_name).text = view!!.findViewById<EditText>(R.id.et_modify_name).text
                view!!.findViewById<EditText>(R.id.et_modify_name).visibility = View.GONE
                view!!.findViewById<EditText>(R.id.et_modify_name).postDelayed(Runnable {
                    val v = view!!.findViewById<EditText>(R.id.et_modify_name)
                    val imm: InputMethodManager =
                        (context!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                    v.clearFocus()
                    v.setFocusable(true)

                    viewModel.launchUI {

                        // The uid is the value initData stored from the profile; the nickname is
                        // read again from the editor when the delayed block runs.
                        val uid = NmgApplication.getInstance().userId
                        val sNickName = view!!.findViewById<EditText>(R.id.et_modify_name).text.toString()

                        val uploadResult = repository.uploadProfile(uid, sNickName)
                    }

                }, 200)
                true
            } else {
                false
            }
        }

        view!!.findViewById<RelativeLayout>(R.id.rl_select_photo).setOnClickListener {
            if (context == null) return@setOnClickListener

            // requestEach emits one result per permission; filtering for granted ones and taking
            // one opens the picker once, as soon as any of the three is granted.
            val rxPermissions = RxPermissions(this)
            rxPermissions.requestEach(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).filter { it.granted }.take(1).subscribe(
                Consumer<Permission> { permission ->
                    if (permission.granted) {
                        // The camera writes to this fixed file in the external cache; request 1001
                        // in onActivityResult reads the same name back, and deleting first makes
                        // each capture start from a fresh empty file.
                        val file =
                            File(context?.externalCacheDir, "output.png")
                        try {
                            if (file.exists()) file.delete()
                            file.createNewFile()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }

                        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                context!!,
                                context!!.packageName + ".provider",
                                file
                            )
                        } else {
                            Uri.fromFile(file)
                        }

                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT)
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

                        // Gallery picker with the camera offered as an extra choice
                        val choose =
                            Intent.createChooser(
                                Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                ), "選擇圖片"
                            )
                        // A one-element array holding the camera intent; EXTRA_INITIAL_INTENTS
                        // adds it as an extra choice beside the gallery apps in the chooser.
                        val intents: Array<Parcelable?> = arrayOfNulls(1)
                        for (i in intents.indices) {
                            intents[i] = cameraIntent
                        }
                        choose.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
                        // The result comes back to onActivityResult under request code 1001.
                        startActivityForResult(choose, 1001)
                    }
                }
            )
        }

        view!!.findViewById<Button>(R.id.btn_login).setOnClickListener {
            onLoginClick(context)
        }
        // Run after the listeners are set so the first layout matches the stored login state.
        updateLoginState()

        view!!.findViewById<RelativeLayout>(R.id.rl_logout).setOnClickListener {

            // activeNetworkInfo is null when there is no active network; then only a toast is
            // shown and no request starts.
            val manager = (context!!.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            val netInfo = manager.activeNetworkInfo
            if (netInfo == null || !netInfo.isAvailable()) {
                Toast.makeText(getContext(), "尚未連接網絡", Toast.LENGTH_LONG).show()
            } else {

                if (isLoading) {
                    return@setOnClickListener
                }

                view!!.findViewById<RelativeLayout>(R.id.progress_loading).visibility = View.VISIBLE
                isLoading = true
                viewModel.launchUI {

                    // The !! on both preference tokens throws if either is null; the logout row is
                    // shown only when the refresh token is non-empty, while the access token is
                    // not checked here.
                    val logoutResult = repository.logout(
                        preferences.accessToken!!,
                        RetrofitClient.token,
                        preferences.refreshToken!!
                    )

                    // Clearing the tokens makes updateLoginState see an empty refresh token and
                    // switch to the logged-out layout; the user id goes back to "0".
                    preferences.accessToken = ""
                    preferences.refreshToken = ""
                    preferences.expiredIn = 0
                    preferences.thirdLogin = false
                    NmgApplication.getInstance().setUserId("0")

                    AnalyticsTracker.instance.setUserInfo(null)
                    updateLoginState()
                    view!!.findViewById<RelativeLayout>(R.id.progress_loading).visibility = View.GONE
                    isLoading = false

                    // Tells other subscribers the user logged out; this fragment itself subscribes
                    // only to LoginSuccess.
                    EventBus.getDefault().post(NmgMessageEvent.LoginOut())
                }
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.rl_modify_pwd).setOnClickListener {
            onModifyPwdClick(context)
        }
        // This registers in initViews and unregisters in onDestroyView. EventBus throws if the same
        // instance registers twice, so initViews must run only once per registration.
        EventBus.getDefault().register(this);
    }

    /**
     * An empty or null refresh token shows the logged-out block and hides the profile and logout
     * rows; otherwise the reverse, and the change-password row is also hidden for third-party
     * logins.
     */
    fun updateLoginState() {
        if (preferences.refreshToken.isNullOrEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.rl_no_login).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.rl_logined).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rl_logout).visibility = View.GONE
        }else {
            view!!.findViewById<LinearLayout>(R.id.rl_no_login).visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rl_logined).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.rl_logout).visibility = View.VISIBLE

            if (preferences!!.thirdLogin) {
                view!!.findViewById<RelativeLayout>(R.id.rl_modify_pwd).visibility = View.GONE
            }else {
                view!!.findViewById<RelativeLayout>(R.id.rl_modify_pwd).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens the terms page in WebViewActivity and records the matching analytics screen name;
     * requireActivity throws if the fragment is not attached.
     */
    private fun onProtocolClick(context: Context) {
        WebViewActivity.start(context, "https://www.publisher.example/disclaimer/")
        AnalyticsTracker.instance.firebaseAnalytics?.setCurrentScreen(requireActivity(), "terms_condition_view", null)
    }

    private fun onPrivacyClick(context: Context) {

        WebViewActivity.start(context, "https://www.publisher.example/privacy/")
        AnalyticsTracker.instance.firebaseAnalytics?.setCurrentScreen(requireActivity(), "privacy_policy_view", null)
    }

    private fun onLoginClick(context: Context?) {
        startActivity(Intent(context, LoginActivity::class.java))
    }

    private fun onModifyPwdClick(context: Context?) {
        startActivity(Intent(context, ModifyPwdActivity::class.java))
    }

    private fun onContactClick(context: Context) {
        startActivity(Intent(context, ContactUsActivity::class.java))
    }

    /**
     * Only RESULT_OK results are handled; cancelled picks, camera shots and crops do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1001 -> {

                    // No data URI means the camera was used and wrote to output.png through
                    // EXTRA_OUTPUT, so that file is shown and uploaded straight away without
                    // cropping.
                    if (data?.data == null) {

                        val file =
                            File(context?.externalCacheDir, "output.png")



                        GlideApp.with(context!!)
                            .load(file)
                            .transform(CircleCrop())
                            .into(view?.findViewById<View>(R.id.iv_user_logo) as ImageView)

                        uploadAvator(file)

                        return
                    }

                    // A gallery pick returns a URI, which is sent to a crop activity instead of
                    // being uploaded directly.
                    val uri = data?.data

                    try {

                        var cropIntent = Intent("com.android.camera.action.CROP")
                        val dir = context?.externalCacheDir
                        // The current time in milliseconds is part of the name, so each crop
                        // writes to its own file in the external cache.
                        val tempFile =
                            File(
                                dir,
                                "" + System.currentTimeMillis() + "-cutcamera.png"
                            )
                        if (tempFile.exists()) tempFile.delete()
                        tempFile.createNewFile()
                        val tempUri = Uri.fromFile(tempFile)

                        // aspectX and aspectY of 1 ask for a square crop, which fits the
                        // CircleCrop applied when the avatar is shown.
                        cropIntent.putExtra("crop", true)
                        cropIntent.putExtra("aspectX", 1)
                        cropIntent.putExtra("aspectY", 1)

                        // The crop target is 160dp in pixels. At density 3.0
                        // that gives 480.
                        val w = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            160F,
                            resources.displayMetrics
                        )

                        cropIntent.putExtra("outputX", w.toInt())
                        cropIntent.putExtra("outputY", w.toInt())
                        cropIntent.putExtra("scale", true)
                        cropIntent.putExtra("return-data", false)
                        cropIntent.setDataAndType(uri, "image/*")
                        if (tempUri != null) {
                            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri)
                        }
                        cropIntent.putExtra("noFaceDetection", true)
                        cropIntent.putExtra(
                            "outputFormat", Bitmap.CompressFormat.JPEG.toString()
                        )

                        startActivityForResult(cropIntent, 1002)

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                // The crop result's file path is accepted only if it lies inside the external
                // cache dir; any other path, or a missing URI or path, means nothing is shown or
                // uploaded.
                1002 -> {

                    if (data != null) {
                        val uri = data.data
                        if (uri != null) {
                            val path = uri.path
                            if (path != null && isInExternalCacheDir(File(path))) {
                                GlideApp.with(context!!)
                                    .load(
                                        File(
                                            path
                                        )
                                    )
                                    .transform(CircleCrop())
                                    .into(view?.findViewById<View>(R.id.iv_user_logo) as ImageView)

                                val file = File(path)
                                uploadAvator(file)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test; for example, a path
     * under cache/../files/ resolves to files/ and fails. Appending the separator keeps a sibling
     * such as a directory named cache2 from matching and rejects the cache dir itself; with no
     * cache dir, or if the paths cannot be resolved, the result is false.
     */
    private fun isInExternalCacheDir(file: File): Boolean {
        val dir = context?.externalCacheDir ?: return false
        return try {
            val base = dir.canonicalFile.path
            file.canonicalFile.path.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * runBlocking makes the file reading and encoding run on the calling thread, and only the
     * network call is handed to viewModel.launchUI.
     */
    private fun uploadAvator(file: File) = runBlocking {

        var decodeByte: ByteArray? = null
        try {
            val inputFile: InputStream = FileInputStream(file)
            // The buffer is sized from available() and filled with a single read call.
            decodeByte = ByteArray(inputFile.available())
            inputFile.read(decodeByte)

            inputFile.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }


        // The MIME subtype is whatever follows the last dot, so output.png gives
        // "data:image/png;base64," and then the encoded bytes; a name with no dot uses the whole
        // name.
        val ext = file.name.substring(file.name.lastIndexOf(".") + 1)
        val str: String = "data:image/" + ext + ";base64," + Base64.encodeToString(
            decodeByte,
            Base64.DEFAULT
        )

        val theLength = str.length
        Log.d("UploadAvator", "the length is " + theLength)

        viewModel.launchUI {
            val uid = NmgApplication.getInstance().userId

            val uploadResult = repository.uploadAvator(uid, str)
            // Only a true status gives a success toast; a false status shows nothing.
            if (uploadResult.status) {
                showToast("上傳成功")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recorded once per fragment creation, not on each return to the tab.
        AnalyticsTracker.instance.trackScreen(requireActivity(), "my_account_view")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call at the end of initViews.
        EventBus.getDefault().unregister(this);
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so the views can be updated directly: the layout switches to
     * the signed-in state and initData fetches the new user's profile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    fun onMessageEvent(event: NmgMessageEvent.LoginSuccess) {

        updateLoginState()

        initData()
    }
}
