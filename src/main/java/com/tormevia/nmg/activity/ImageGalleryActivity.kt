/*
 * Shows a swipeable full-screen gallery of the URLs in NewsDetailActivity.imageUrls, with captions
 * from NewsDetailActivity.imageCaptions; start replaces both before it launches this activity.
 * initViews builds one PinchImageView per URL and opens at the URL passed in the "from_img_url"
 * extra. Each time a page is selected, its caption is updated and a bitmap of its image is loaded
 * in the background for sharing. currentBitmap is the state shared by the page listener, the share
 * button and onRequestPermissionsResult. Sharing saves that bitmap to the media store and sends
 * its URI through a chooser. Below Android 10 without write permission, it asks first and shares
 * again from onRequestPermissionsResult under request code 100.
 */
package com.tormevia.nmg.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.adapter.ListPagerAdapter
import app.prefs.GlideApp
import app.util.ViewUtils
import com.bumptech.glide.Glide
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.widget.image_gallery.PinchImageView
import kotlinx.android.synthetic.main.activity_image_gallery.*
import java.net.URLDecoder
import java.net.URLEncoder

class ImageGalleryActivity : BaseActivity() {

    /**
     * Used only as the log tag for bitmap load failures.
     */
    private val tag = this::class.java.simpleName

    override fun getLayoutId() = R.layout.activity_image_gallery

    override fun loadData() {
        // nothing
    }

    /**
     * Bitmap of the page now shown, or null while it is loading or after its load failed; share
     * taps do nothing while it is null.
     */
    private var currentBitmap: Bitmap? = null

    override fun initViews() {
        // start URL-encoded this value and it is decoded before the lookup, e.g. "a b" travels as
        // "a+b" and is decoded back to "a b".
        val fromImageUrl = intent.getStringExtra("from_img_url")
        var position = -1
        if (fromImageUrl != null) {
            // indexOf gives the first matching entry, or -1 when the URL is not in the list.
            position = NewsDetailActivity.imageUrls.indexOf(URLDecoder.decode(fromImageUrl, "utf-8"))
        }
        // A missing or unknown URL opens the first page; with an empty list position stays 0 and
        // there are no pages.
        if (position < 0)
            position = 0

        val pinchImageViews: MutableList<PinchImageView?> = mutableListOf()
        // A view is created and its Glide load started for every URL up front, in list order, so
        // page index equals URL index.
        for (imageUrl in NewsDetailActivity.imageUrls) {
            val pinchImageView = PinchImageView(this)
            GlideApp.with(this).load(imageUrl).placeholder(R.drawable.img_loading).into(pinchImageView)
            pinchImageViews.add(pinchImageView)
        }

        rl_back.setOnClickListener { finish() }

        rl_share.setOnClickListener {
            // A tap before the current page's bitmap has loaded does nothing.
            if (currentBitmap != null) { // Share
                // From Android 10 the media store takes the image without the storage permission,
                // which is no longer granted there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    // The share is not done here; it is repeated in onRequestPermissionsResult
                    // once request 100 is granted.
                    ActivityCompat.requestPermissions(this@ImageGalleryActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                } else {
                    // The bitmap is saved to the media store to get a content URI that other apps
                    // can read.
                    // insertImage answers null when the store can't take it; nothing is shared then.
                    val outUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, currentBitmap!!, null, null) ?: return@setOnClickListener)
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, outUri)
                    startActivity(Intent.createChooser(intent, "分享到"))
                }
            }
        }

        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                val urls = NewsDetailActivity.imageUrls
                // Ignores positions outside the URL list, so no bitmap load or caption change
                // happens for them.
                if (position >= 0 && position <= urls.size - 1) {
                    val url = urls[position]

                    // 在后台线程载入当前图片,供分享使用
                    currentBitmap = null
                    // Clearing first means a share tap during the load does nothing, instead of
                    // sharing the previous page's image.
                    ViewUtils.runOnNewThread(this) {
                        try {
                            // submit(500, 500) asks Glide for a bitmap sized for 500 by 500
                            // pixels, and get() blocks until it is ready, which is why this runs
                            // off the main thread.
                            val bitmap = Glide.with(this@ImageGalleryActivity.applicationContext)
                                .asBitmap()
                                .load(url)
                                .submit(500, 500)
                                .get()
                            // Until this runs, currentBitmap is null. Set on the main thread,
                            // and only while this page is still the one shown, so a slower load of
                            // a page swiped past cannot replace the shown page's image.
                            runOnUiThread { if (vp.currentItem == position) currentBitmap = bitmap }
                        } catch (t: Exception) {
                            // A failed load is only logged; currentBitmap stays null, so sharing
                            // this page does nothing.
                            Log.d(tag, "Failed to load image to 'currentBitmap': ${t.message}")
                        }
                    }

                    // Captions are looked up by URL; a page without one hides the caption view.
                    if (NewsDetailActivity.imageCaptions.containsKey(url)) {
                        tv_caption.visibility  = View.VISIBLE
                        tv_caption.text = NewsDetailActivity.imageCaptions[url]

                    } else
                        tv_caption.visibility  = View.GONE
                }


            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        vp.addOnPageChangeListener(pageChangeListener)

        vp.offscreenPageLimit = pinchImageViews.size
        vp.adapter = ListPagerAdapter(pinchImageViews)
        // After a 100 ms delay, the starting page is selected without animation.
        ViewUtils.postOnMainThreadDelayed(this, 100){
            vp.setCurrentItem(position, false)

            // The listener is also called directly, so the starting page gets its caption and
            // share bitmap even when selecting it fires no page change, as at position 0.
            pageChangeListener.onPageSelected(position)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // 100 is the request code used by the share button's permission request.
        if (requestCode == 100) {
            // An empty result array is treated like a denial and only shows the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentBitmap != null) {
                    val outUri = Uri.parse(
                        MediaStore.Images.Media.insertImage(
                            contentResolver,
                            currentBitmap!!,
                            null,
                            null
                        ) ?: return
                    )
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, outUri)
                    startActivity(Intent.createChooser(intent, "分享到"))
                }
            } else {
                Toast.makeText(
                    this,
                    "Until you grant the permission, we cannot save the photo",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    companion object {
        /**
         * Opens the gallery on url among imageList (the lists the gallery reads are replaced).
         */
        @JvmStatic
        fun start(context: Context, url: String, categoryId: Int?, imageList: List<String>?, imageCaptions: Map<String, String>?) {
            // Null inputs become empty collections, and the copies keep later changes to the
            // caller's collections out of the gallery.
            NewsDetailActivity.imageUrls = imageList?.toMutableList() ?: mutableListOf()
            NewsDetailActivity.imageCaptions = imageCaptions?.toMutableMap() ?: mutableMapOf()
            val intent = Intent(context, ImageGalleryActivity::class.java)
            // Encoded here and decoded in initViews before the URL is looked up in imageUrls.
            intent.putExtra("from_img_url", URLEncoder.encode(url, "utf-8"))
            context.startActivity(intent)
        }
    }
}
