/*
 * Shows a static contact screen: a fixed title, an invisible share button and a back button that
 * finishes the activity. After BaseActivity's setup has built the views, onCreate reports the
 * screen "contact_us_view" to AnalyticsTracker. It throws if AnalyticsTracker.instance was never
 * set. getView caches view lookups by id the same way as in AgentWebViewActivity.
 */
package com.tormevia.nmg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sundaymore.mobileapp.R;

import java.util.HashMap;

import app.prefs.AnalyticsTracker;

import kotlin.jvm.internal.Intrinsics;

public final class ContactUsActivity extends BaseActivity {
    public HashMap viewCache;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initViews() {
        TextView textView = (TextView) getView(R.id.tv_title);
        // Throws when the layout has no tv_title, before any text is set.
        Intrinsics.checkExpressionValueIsNotNull(textView, "tv_title");
        textView.setText("聯絡我們");
        RelativeLayout relativeLayout = (RelativeLayout) getView(R.id.rl_share);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "rl_share");
        // The share button is invisible, so it keeps its space in the header, unlike the GONE
        // used in AgentWebViewActivity.
        relativeLayout.setVisibility(View.INVISIBLE);
        getView(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ContactUsActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Runs the whole base setup first, so tracking happens only after the views exist.
        super.onCreate(bundle);
        AnalyticsTracker analyticsTracker = AnalyticsTracker.instance;
        if (analyticsTracker != null) {
            analyticsTracker.trackScreen(this, "contact_us_view");
        } else {
            // Reached only when AnalyticsTracker.instance is null; the screen then fails instead
            // of going untracked.
            Intrinsics.throwUninitializedPropertyAccessException("instance");
            throw null;
        }
    }

    public View getView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
