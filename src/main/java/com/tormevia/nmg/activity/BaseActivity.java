package com.tormevia.nmg.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import d.f.b.b.p0.z;

import app.util.statusbar.StatusBarHelper;

import l.q.b.o_2;

/**
 * Subclasses must set any fields their initViews or loadData read before calling super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void loadData();

    public final void showToast(String str) {
        if (str != null) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(getApplicationContext(), str, 0).show();
        } else {
            o_2.g("msg");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        z.l1(this);
        if (Build.VERSION.SDK_INT >= 23) {
            z.k1(this, 3);
        } else if (z.F("MIUI")) {
            z.k1(this, 0);
        } else if (z.F("FLYME")) {
            z.k1(this, 1);
        } else {
            // Fallback status bar colour: opaque grey with all channels at 102.
            int argb = Color.argb(255, 102, 102, 102);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(argb);
            } else {
                z.l1(this);
                StatusBarHelper statusBarHelper = new StatusBarHelper(this);
                if (statusBarHelper.translucent) {
                    statusBarHelper.statusBarView.setVisibility(0);
                }
                if (statusBarHelper.translucent) {
                    statusBarHelper.statusBarView.setBackgroundColor(argb);
                }
            }
        }
        // The layout must be in place before initViews looks up views, and initViews runs before
        // loadData.
        setContentView(getLayoutId());
        initViews();
        loadData();
    }
}
