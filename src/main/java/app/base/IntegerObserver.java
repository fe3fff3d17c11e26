/*
 * Forwards each value from an observed LiveData to the fragment's onIntegerChanged, cast to
 * Integer, so a value of any other type throws ClassCastException.
 */
package app.base;

import androidx.lifecycle.Observer;

public final class IntegerObserver<T> implements Observer {
    public final BaseFragment fragment;

    public IntegerObserver(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object obj) {
        this.fragment.onIntegerChanged((Integer)obj);
    }
}
