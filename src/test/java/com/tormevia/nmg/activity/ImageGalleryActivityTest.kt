package com.tormevia.nmg.activity

import android.content.Intent
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.prefs.GlideRequestBuilder
import app.prefs.GlideRequestManager
import com.bumptech.glide.Glide
import com.sundaymore.mobileapp.R
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageGalleryActivityTest {
    @Test
    fun galleryLoadsItsImagesThroughTheTypedGlideApi() {
        val url = File("missing.jpg").toURI().toString()
        NewsDetailActivity.imageUrls = mutableListOf(url)
        val intent = Intent().putExtra("from_img_url", url)
        val activity = Robolectric.buildActivity(ImageGalleryActivity::class.java, intent).setup().get()

        // The page's image view shows the placeholder of the request GlideApp started.
        val page = activity.findViewById<ViewPager>(R.id.vp).getChildAt(0) as ImageView
        assertNotNull(page.drawable)
        // Glide builds its request managers and builders through the app's module.
        val manager = Glide.with(activity)
        assertTrue(manager is GlideRequestManager)
        assertTrue(manager.load(url) is GlideRequestBuilder<*>)
    }
}
