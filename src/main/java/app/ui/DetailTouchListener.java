/*
 * Sends a user with a null or empty stored user id to the login screen when a finger is lifted on
 * the detail view. Returning true then consumes that release. Every other touch returns false and
 * passes on to the view's normal handling.
 */
package app.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.tormevia.nmg.NmgApplication;
import com.tormevia.nmg.activity.LoginActivity;
import com.tormevia.nmg.widget.NewsDetailView;

public final class DetailTouchListener implements View.OnTouchListener {
    public final NewsDetailView detailView;

    public DetailTouchListener(NewsDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event != null) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                CharSequence userId = NmgApplication.getInstance().getPreferences().getUserId();
                if (userId == null || userId.length() == 0) {
                    detailView.getContext().startActivity(new Intent(detailView.getContext(), LoginActivity.class));
                    return true;
                }
            }
        }
        return false;
    }
}
