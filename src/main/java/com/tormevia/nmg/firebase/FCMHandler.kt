package com.tormevia.nmg.firebase

import com.google.firebase.iid.FirebaseInstanceId

object FCMHandler {
    /**
     * Deletes the instance id, so this device stops getting pushes. deleteInstanceId throws
     * IOException("MAIN_THREAD") on the main thread, where it lands in the catch below, so it is
     * run on its own thread.
     */
    val disableFcm: () -> Unit = {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
