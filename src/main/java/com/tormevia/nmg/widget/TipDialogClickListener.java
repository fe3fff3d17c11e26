package com.tormevia.nmg.widget;

import android.view.View;

/**
 * target must be a TipDialog, or onClick throws ClassCastException.
 */
public final class TipDialogClickListener implements View.OnClickListener {
    public final int which;
    public final Object target;

    public TipDialogClickListener(int which, Object target) {
        this.which = which;
        this.target = target;
    }

    // 0: close icon, 1: tip backdrop; both hide the dialog
    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                ((TipDialog) this.target).setVisibility(View.GONE);
                break;
            case 1:
                ((TipDialog) this.target).setVisibility(View.GONE);
                break;
            default:
                // Any which other than 0 or 1 makes throw null raise a NullPointerException.
                throw null;
        }
    }
}
