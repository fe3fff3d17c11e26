/*
 * Routes a click to one of four actions on a shared target, picked by the kind fixed at
 * construction. Every case casts the target to a_2, so the target must be of that type.
 */
package app.ui;

import android.view.View;

import d.a.a.a.a.a_2;

public final class ControlClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View it) {
        // Cases 0 to 3 are the only valid kinds; any other value reaches the default branch and
        // throws a NullPointerException.
        switch(this.kind) {
            case 0:
                // Toggle between muted and full volume
                d.a.a.a.a.d.a_2 volumeControl = ((a_2)this.target).q;
                // Passes 0.0F when the flag c is set and 1.0F otherwise.
                volumeControl.a(volumeControl.c ? 0.0F : 1.0F);
                break;
            case 1:
                // The flag r decides whether u is paused or played.
                if (((a_2)this.target).r) {
                    ((a_2)this.target).u.pause();
                } else {
                    ((a_2)this.target).u.play();
                }
                break;
            case 2:
                ((a_2)this.target).o.onClick(((a_2)this.target).k);
                break;
            case 3:
                ((a_2)this.target).p.onClick(((a_2)this.target).h);
                break;
            default:
                throw null;
        }

    }

    public ControlClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
