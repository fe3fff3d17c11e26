package com.tormevia.nmg.net

import app.network.ApiService
import app.network.DeviceTokenInterceptor
import com.google.gson.Gson
import com.tormevia.nmg.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create

object RetrofitClient {
    @JvmField
    val instance: RetrofitClient = this

    var baseUrl: String = ""
    /**
     * Read per request, so it may change after reqApi exists.
     */
    @JvmField
    var token: String = ""

    /**
     * Built on first access, so baseUrl must hold a valid URL by then; the empty default makes the
     * builder throw, and later changes are ignored.
     */
    val reqApi: ApiService by lazy {
        Retrofit.Builder().baseUrl(baseUrl)
                .client(OkHttpClient.Builder().apply {
                    addInterceptor(HttpLoggingInterceptor().apply {
                        // request bodies carry passwords and tokens, so they are only logged in debug builds
                        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                    })
                    addInterceptor(DeviceTokenInterceptor.instance)
                    connectTimeout(30, TimeUnit.SECONDS)
                    readTimeout(30, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                }.build())
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build().create()
    }
}
