/*
 * Records app-usage behaviors with the CrowdControl client. Each behavior is one string: a fixed
 * app-name and platform prefix followed by event-specific parts, all joined with " : ". The shared
 * instance is built from the application object when the class loads. Each tracking method queues
 * its behaviors through addBehavior and then calls flushBehaviors, so the call sends what it
 * added.
 */
package app.prefs;

import android.content.Context;
import android.util.Log;

import android.text.TextUtils;

import com.lotame.android.CrowdControl;
import com.tormevia.nmg.NmgApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper for Lotame
 */
public final class LotameHelper {

    /**
     * Created during class loading, so the application instance must already exist the first time
     * this class is touched.
     */
    public static final LotameHelper instance = new LotameHelper(NmgApplication.getInstance());
    public final String tag;
    public final int clientId;
    public final String appName;
    public final String platform;
    public final String behaviorType;
    public CrowdControl crowdControl;

    public LotameHelper(Context context) {
        tag = "LotameHelper";
        clientId = 15613;
        appName = "ExamplePublisher_Mobile";
        platform = "Android";
        behaviorType = "int";
        crowdControl = new CrowdControl(context, clientId, CrowdControl.Protocol.HTTPS);
    }

    // Bit 2 of defaults selects the helper's default behavior type
    public static void addBehavior(LotameHelper helper, String[] behaviors, String type, int defaults) {
        // With defaults 2 (binary 10) the type is behaviorType; with 0 it is null.
        String resolvedType;
        if ((defaults & 2) != 0) {
            resolvedType = helper.behaviorType;
        } else {
            resolvedType = null;
        }
        String[] prefix = {helper.appName, helper.platform};
        ArrayList<String> list = new ArrayList<>(Arrays.asList(prefix));
        list.addAll(Arrays.asList(behaviors));
        // For example, behaviors {"App Open"} yields the app name, then Android, then App Open,
        // joined by " : ".
        String behavior = TextUtils.join(" : ", list);
        helper.crowdControl.add(resolvedType, behavior);
        Log.d(helper.tag, "Lotame add behavior: [" + behavior + "]");
    }

    public static LotameHelper getInstance() {
        return instance;
    }

    public void flushBehaviors() {
        // Sends the behaviors added so far; later ones wait for the next flush.
        crowdControl.bcpAsync();
    }

    public void trackCategory(String categoryName) {
        addBehavior(this, new String[]{"App Category", categoryName}, null, 2);
        flushBehaviors();
    }

    public void trackAppOpen() {
        addBehavior(this, new String[]{"App Open"}, null, 2);
        flushBehaviors();
    }

    public void trackBookmarks(String bu, List<String> categories) {
        // Adds one behavior per category, all sent by a single flush after the loop; an empty list
        // adds nothing but still flushes.
        for (String category : categories) {
            addBehavior(this, new String[]{bu, "Article Bookmark", "Article Category", category}, null, 2);
        }
        flushBehaviors();
    }

    public void trackShares(String bu, List<String> categories) {
        for (String category : categories) {
            addBehavior(this, new String[]{bu, "Article Share", "Article Category", category}, null, 2);
        }
        flushBehaviors();
    }
}
