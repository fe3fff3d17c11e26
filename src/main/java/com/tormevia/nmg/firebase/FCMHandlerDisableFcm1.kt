package com.tormevia.nmg.firebase

import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import java.io.IOException

/**
 * Throwing on the main thread lands in the catch below, so the else branch only ever runs off the
 * main thread.
 */
internal object FCMHandlerDisableFcm1 : (()->Unit) {
    override fun invoke() {
        try {
            val instanceID = FirebaseInstanceId.h()
            FirebaseInstanceId.e(instanceID.b)
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw IOException("MAIN_THREAD")
            } else {
                instanceID.b(instanceID.f.b())
                instanceID.p()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
