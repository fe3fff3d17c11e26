package com.tormevia.nmg.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import app.prefs.GlideRequestBuilder
import app.prefs.GlideRequestManager
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.sun.net.httpserver.HttpServer
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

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

    /** Threads loading a page's image for sharing. */
    private fun shareLoads() = Thread.getAllStackTraces().count { (thread, stack) ->
        thread.isAlive && stack.any { it.className.startsWith(ImageGalleryActivity::class.java.name + "$") }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images decoded and saved as on a phone
    fun shareSendsTheImageShownWhenAPageSwipedPastLoadsLast() {
        val page0 = CountDownLatch(1) // page 0's image (square) comes when this opens; page 1's (twice as wide) at once
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { ex ->
                val first = ex.requestURI.path == "/0.png"
                if (first) page0.await(10, TimeUnit.SECONDS)
                val width = if (first) 10 else 20
                val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
                ex.sendResponseHeaders(200, png.size.toLong())
                ex.responseBody.use { it.write(png) }
            }
            start()
        }
        // No load waits for a thread another load holds.
        Glide.init(RuntimeEnvironment.getApplication(), GlideBuilder().setSourceExecutor(GlideExecutor.newUnlimitedSourceExecutor()))
        try {
            val base = "http://127.0.0.1:${server.address.port}/"
            NewsDetailActivity.imageUrls = mutableListOf(base + "0.png", base + "1.png")
            val intent = Intent().putExtra("from_img_url", base + "0.png")
            val activity = Robolectric.buildActivity(ImageGalleryActivity::class.java, intent).setup().get()
            // What the share button saves to the media store, tap by tap
            val saved = List(2) { ByteArrayOutputStream() }
            saved.forEachIndexed { i, out -> shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/${i + 1}"), out) }
            val share = activity.findViewById<View>(R.id.rl_share)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // page 0 shown, its image on its way
            activity.findViewById<ViewPager>(R.id.vp).currentItem = 1 // swiped on before it came

            waitFor("page 1's image to share") { share.performClick(); saved[0].size() > 0 }
            page0.countDown()
            waitFor("page 0's late image") { shareLoads() == 0 }
            shadowOf(Looper.getMainLooper()).idle()
            share.performClick()
            val sent = BitmapFactory.decodeByteArray(saved[1].toByteArray(), 0, saved[1].size())
            assertEquals(2, sent.width / sent.height) // page 1's, the page shown
        } finally {
            Glide.tearDown()
            server.stop(0)
        }
    }
}
