/*
 * A click handler that hides its TipDialog target by setting it GONE; the code given at
 * construction picks the case in onClick.
 */
package com.tormevia.nmg.widget;

import android.view.View;

public final class TipDialogClickListener implements View.OnClickListener {
    /**
     * Set at construction; TipDialog passes only 0 and 1.
     */
    public final int which;
    public final TipDialog target;

    public TipDialogClickListener(int which, TipDialog target) {
        this.which = which;
        this.target = target;
    }

    // 0: close icon, 1: tip backdrop; both hide the dialog
    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                this.target.setVisibility(View.GONE);
                break;
            case 1:
                this.target.setVisibility(View.GONE);
                break;
            default:
                throw null;
        }
    }
}
