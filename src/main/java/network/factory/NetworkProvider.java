/*
 * Creates network clients and request builders by reflection from two static class fields, falling
 * back to the OkHttp implementations when a field is null. Each factory method writes that default
 * back into its static field, so later calls use it too. Errors are never thrown to the caller.
 * Reflection and cast failures print the stack trace of a new InstantiationException and return
 * null. Any other exception returns null without printing.
 */
package network.factory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import tv.melsadex.network.NetworkClient;
import tv.melsadex.network.NetworkRequest;
import tv.melsadex.network.okhttp.OkHttpNetworkClient;
import tv.melsadex.network.okhttp.OkHttpNetworkRequest;

public class NetworkProvider {
  /**
   * Static and shared by every instance, so setting it changes which class all later createClient
   * calls build.
   */
  public static Class<? extends NetworkClient> clientClass;
  public static Class<? extends NetworkRequest.Builder> requestBuilderClass;

  public NetworkClient createClient() {
    try {
      if (clientClass == null) {
        clientClass = OkHttpNetworkClient.class;
      }
      // Calls the public no-argument constructor, so the configured class must have one. A class
      // without it fails here with NoSuchMethodException, reported below.
      Constructor<?> constructor = clientClass.getConstructor();
      return (NetworkClient) constructor.newInstance();
    } catch (Exception e) {
      // All four reflection failures share one message; the original exception is not printed.
      if (e instanceof InstantiationException || e instanceof IllegalAccessException || e instanceof InvocationTargetException || e instanceof NoSuchMethodException) {
        new InstantiationException("Unable to instantiate the " + NetworkClient.class.getSimpleName()).printStackTrace();
      } else if (e instanceof ClassCastException) {
        new InstantiationException("Unable to cast the given client to " + NetworkClient.class.getSimpleName()).printStackTrace();
      }
    }

    // Reached only after a caught exception, so callers must handle null.
    return null;
  }

  public NetworkRequest.Builder createRequestBuilder() {
    try {
      if (requestBuilderClass == null) {
        requestBuilderClass = OkHttpNetworkRequest.Builder.class;
      }
      // Needs the same public no-argument constructor as createClient.
      Constructor<?> constructor = requestBuilderClass.getConstructor();
      return (NetworkRequest.Builder) constructor.newInstance();
    } catch (Exception e) {
      if (e instanceof InstantiationException || e instanceof IllegalAccessException || e instanceof InvocationTargetException || e instanceof NoSuchMethodException) {
        new InstantiationException("Unable to instantiate the " + NetworkRequest.Builder.class.getSimpleName()).printStackTrace();
      } else if (e instanceof ClassCastException) {
        new InstantiationException("Unable to cast the given client to " + NetworkRequest.Builder.class.getSimpleName()).printStackTrace();
      }
    }

    return null;
  }
}
