package stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.tormevia.nmg.net.RetrofitClient;
import com.tormevia.nmg.utils.LotameHelper;

import stubs.server.NewsApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: plays the host's part for the app. Under Robolectric it
 * grants the install-time permissions, starts the stand-in API server on this machine, points
 * RetrofitClient.baseUrl and LotameHelper.regionCheckUrl (its geo-IP lookup) at it, puts the stand-in
 * Play Store in place, sends the launcher intent (MAIN/LAUNCHER, SplashActivity), runs the main looper as
 * the app would, follows each screen the app opens, prints the activity and the text on its screen and
 * saves a PNG of each screen under target/screens/. It starts the app twice: the first start, then the next one.
 *
 *     mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static int shot;
    /** Set by start: tests that follow screens through launch save no screenshots. */
    private static boolean screenshots;

    /** Android grants these at install (protection level normal); CAMERA and storage are asked for at run time. */
    private static final List<String> INSTALL_TIME = Arrays.asList(Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);

    @Test
    public void start() {
        grantInstallPermissions();
        String base = NewsApiServer.start();
        RetrofitClient.INSTANCE.setBaseUrl(base);
        LotameHelper.Companion.setRegionCheckUrl(base + "geoip");
        createProviders();
        PlayStore.install();
        screenshots = true;
        System.out.println("== first start");
        launch();
        System.out.println("== next start");
        launch();
    }

    /**
     * Grants the install-time permissions the manifest asks for, as Android does when it installs the app (the
     * measurement SDK behind Firebase Analytics measures nothing without INTERNET and ACCESS_NETWORK_STATE).
     */
    public static void grantInstallPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (INSTALL_TIME.contains(permission)) shadowOf(app).grantPermissions(permission);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates the content providers the manifest declares, as Android does when it starts the app's
     * process (FacebookInitProvider initialises the Facebook SDK, FirebaseInitProvider FirebaseApp).
     */
    @SuppressWarnings("unchecked")
    public static void createProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends the launcher intent and follows the screens it opens until none opens another. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Sends the intent to the activity whose intent filter takes it, as Android does, and follows the screens it opens. */
    public static Activity launch(Intent intent) {
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(target.packageName, target.name);
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            intent = runUntilNextScreen(activity);
            show(activity);
        }
        return activity;
    }

    /**
     * Runs the main looper (its clock included) while the app's requests come back, until the
     * activity starts another one or 15 s of app time pass; returns that activity's intent.
     */
    public static Intent runUntilNextScreen(Activity activity) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper, 100 ms of app time a step, until done holds or 15 s pass. */
    public static void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Prints the activity (and any dialog over it) with its text, and saves a screenshot of each. */
    public static void show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        System.out.println("Showing " + activity.getClass().getSimpleName() + ": " + texts(root));
        save(root, activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            View dialogRoot = dialog.getWindow().getDecorView();
            System.out.println("  with a dialog: " + texts(dialogRoot));
            save(dialogRoot, activity.getClass().getSimpleName() + "-dialog");
        }
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void save(View view, String name) {
        if (!screenshots || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("  screenshot " + file);
    }
}
