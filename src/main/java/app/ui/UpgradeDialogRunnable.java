package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.sundaymore.mobileapp.R;

/**
 * Shows the forced-upgrade dialog: the server's description and one button that opens appUrl
 * (the store page). It cannot be dismissed, so the app goes no further than the splash.
 */
public final class UpgradeDialogRunnable implements Runnable {
    public final Activity activity;
    public final String description;
    public final String appUrl;

    public UpgradeDialogRunnable(Activity activity, String description, String appUrl) {
        this.activity = activity;
        this.description = description;
        this.appUrl = appUrl;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(description)
                .setCancelable(false)
                .setPositiveButton(R.string.upgrade_confirm, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl))))
                .show();
    }
}
