package app.network;

import com.tormevia.nmg.net.RetrofitClient;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the device_token query parameter to every outgoing request.
 */
public final class DeviceTokenInterceptor implements Interceptor {

    public static final DeviceTokenInterceptor instance = new DeviceTokenInterceptor();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String oldUrl = originalRequest.a.i;
        Intrinsics.b(oldUrl, "original.url().toString()");
        // Post URLs may carry an encoded '?', which is turned back into a real query separator
        String workingUrl = StringsKt.a(oldUrl, "/posts/", false, 2) ? StringsKt.o(oldUrl, "%3F", "?", false, 4) : oldUrl;

        // A throwaway request is built from the working URL only to obtain a URL builder for it.
        Request.Builder builder = new Request.Builder();
        builder.d(workingUrl);
        HttpUrl.Builder httpUrlBuilder = builder.a().a.l();
        RetrofitClient instance = RetrofitClient.instance;
        // Read on every call, so a new RetrofitClient.token takes effect from the next request.
        String deviceToken = RetrofitClient.token;
        httpUrlBuilder.b("device_token", deviceToken);
        HttpUrl httpUrl = httpUrlBuilder.c();

        // Starts from the original request so its settings carry over before the rebuilt httpUrl
        // is applied.
        Request.Builder newRequest = new Request.Builder(originalRequest);
        newRequest.e(httpUrl);
        newRequest.b(originalRequest.b, originalRequest.d_5);
        return chain.proceed(newRequest.a());
    }
}
