/*
 * A stateless click listener whose single shared instance is set wherever a click must be taken
 * without effect.
 */
package com.tormevia.nmg.widget;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    // Swallows clicks without doing anything
    @Override
    public final void onClick(View view) {
    }
}
