/*
 * Gives BaseActivity the notification layout with an empty toolbar title and page name, and leaves
 * loadData and initViews empty.
 */
package com.tormevia.nmg.activity;

import com.sundaymore.mobileapp.R;

public final class NotificationListActivity extends BaseActivity {

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public void loadData() {

    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification;
    }
}
