package com.tormevia.nmg.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import android.view.View;

import app.util.statusbar.StatusBarHelper;

import com.tormevia.nmg.utils.TrackingManager;

/**
 * Subclasses must set any fields their setup hooks read before calling super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutId();

    /**
     * Screens name their setup hooks either way; each one runs once, in this order:
     * setupToolbar, setupContent, initViews, initView, initData, loadData, onLoadData.
     */
    public void setupToolbar() {
    }

    public void setupContent() {
    }

    public void initViews() {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void onLoadData() {
    }

    /**
     * The name the screen is tracked under; null tracks nothing.
     */
    public String getPageName() {
        return null;
    }

    /**
     * The path the screen is tracked under: "/" and its page name unless the screen names another.
     */
    public String getPagePath() {
        return "/" + getPageName();
    }

    /**
     * Title shown for the screen; null keeps the default.
     */
    public String getToolbarTitle() {
        return null;
    }

    /**
     * Logs that the content with this id and type ("article", "video") was shown.
     */
    public void logContentView(String id, String type) {
        Bundle params = new Bundle();
        params.putString("id", id);
        params.putString("type", type);
        TrackingManager.getInstance().logEvent("content_view", params, this);
    }

    public final void showToast(String msg) {
        if (msg != null) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            throw new NullPointerException("msg");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Light status bar with dark icons.
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        } else {
            // Fallback status bar colour: opaque grey with all channels at 102.
            int argb = Color.argb(255, 102, 102, 102);
            getWindow().setStatusBarColor(argb);
            StatusBarHelper statusBarHelper = new StatusBarHelper(this);
            if (statusBarHelper.translucent) {
                statusBarHelper.statusBarView.setVisibility(View.VISIBLE);
                statusBarHelper.statusBarView.setBackgroundColor(argb);
            }
        }
        // The layout must be in place before initViews looks up views, and initViews runs before
        // loadData.
        setContentView(getLayoutId());
        String title = getToolbarTitle();
        if (title != null) {
            setTitle(title);
        }
        setupToolbar();
        setupContent();
        initViews();
        initView();
        initData();
        loadData();
        onLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        String pageName = getPageName();
        if (pageName != null) {
            TrackingManager.getInstance().trackPageView(getPagePath(), pageName, null);
        }
    }
}
