package com.tormevia.nmg.utils

import com.tormevia.nmg.NmgApplication
import java.io.File

/**
 * Where downloaded magazine issues are kept: one folder per issue under the app's files.
 */
class CacheHelper private constructor() {

    companion object {
        private val instance = CacheHelper()

        fun getInstance(): CacheHelper = instance
    }

    fun getFolder(name: String): File = File(File(NmgApplication.instance.filesDir, "magazines"), name)
}
