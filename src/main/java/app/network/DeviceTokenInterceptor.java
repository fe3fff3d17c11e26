/*
 * Rewrites every request passing through the OkHttp chain so its URL carries the current device
 * token as a query parameter, read from a static field at call time. Only the URL changes: method,
 * body and headers come from the original request, after an encoded query separator in post URLs
 * is turned back into a real one.
 */
package app.network;

import com.tormevia.nmg.net.RetrofitClient;

import java.io.IOException;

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
        String oldUrl = originalRequest.url().toString();
        // Post URLs may carry an encoded '?', which is turned back into a real query separator
        String workingUrl = oldUrl.contains("/posts/") ? oldUrl.replace("%3F", "?") : oldUrl;

        // A throwaway request is built only so OkHttp parses the string into an HttpUrl; for
        // example, a path ending in /posts/12%3Fpage=2 now parses with page as a real query
        // parameter, and device_token is appended after it.
        Request.Builder builder = new Request.Builder();
        builder.url(workingUrl);
        HttpUrl.Builder httpUrlBuilder = builder.build().url().newBuilder();
        String deviceToken = RetrofitClient.token;
        httpUrlBuilder.addQueryParameter("device_token", deviceToken);
        HttpUrl httpUrl = httpUrlBuilder.build();

        Request.Builder newRequest = originalRequest.newBuilder();
        newRequest.url(httpUrl);
        newRequest.method(originalRequest.method(), originalRequest.body());
        return chain.proceed(newRequest.build());
    }
}
