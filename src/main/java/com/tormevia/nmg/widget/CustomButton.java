/*
 * Button whose background is built in code from a ButtonType. Primary gets a tangerine fill and
 * elevation, Plain a white fill, and Bordered a white fill with a thin grey outline, all with
 * rounded ends. Each constructor first sets Primary. The two constructors that take attributes
 * then replace it with the first attribute of the CustomButton styleable, mapped through
 * fromValue, and initStyle installs the resulting background.
 */
package com.tormevia.nmg.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.Button;

import com.sundaymore.mobileapp.R;

import java.util.NoSuchElementException;

import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.core.content.ContextCompat;

@SuppressLint({"AppCompatCustomView"})
public final class CustomButton extends Button {

    // Changing this after construction does not restyle the button unless initStyle runs again.
    public ButtonType buttonType;

    public enum ButtonType {
        Primary(0),
        Plain(1),
        Bordered(2);
        
        public static final ButtonTypeCompanion Companion = new ButtonTypeCompanion(null);
        
        /**
         * Equals the constant's ordinal for all three constants, which createBackground relies on,
         * since it switches on ordinal.
         */
        public final int value;

        public static final class ButtonTypeCompanion {
            public ButtonTypeCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            }

            /**
             * Linear search by value. For example, 2 gives Bordered, while 5 throws
             * NoSuchElementException, so an out-of-range XML value makes inflation fail.
             */
            public final ButtonType fromValue(int value) {
                for (ButtonType buttonType : ButtonType.values()) {
                    if (buttonType.getValue() == value) {
                        return buttonType;
                    }
                }
                throw new NoSuchElementException("Array contains no element matching the predicate.");
            }
        }

        ButtonType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    public CustomButton(Context context) {
        super(context);
        this.buttonType = ButtonType.Primary;
        initStyle();
    }

    public final Drawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The huge corner radius rounds the short ends fully.
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Ordinal 0 is Primary, 1 is Plain and 2 is Bordered.
        int ordinal = this.buttonType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    gradientDrawable.setColor(Color.WHITE);
                    // The stroke width of 1 is in pixels, so it stays one pixel thick on every
                    // screen density.
                    gradientDrawable.setStroke(1, Color.parseColor("#cccccc"));
                    gradientDrawable.setCornerRadius(Float.MAX_VALUE);
                }
            } else {
                gradientDrawable.setColor(Color.WHITE);
                gradientDrawable.setCornerRadius(Float.MAX_VALUE);
            }
        } else {
            gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.tangerine));
            gradientDrawable.setCornerRadius(Float.MAX_VALUE);
        }
        return gradientDrawable;
    }

    public final void initStyle() {
        if (this.buttonType == ButtonType.Primary) {
            // Converts 1dp to pixels using the system display metrics rather than the view's own;
            // for example, 480 dpi gives an elevation of 3px.
            setElevation((Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f) * 1.0f);
        }
        // With no state list animator, state changes do not animate elevation, so it stays as set
        // above.
        setStateListAnimator(null);
        setPadding(0, 0, 0, 0);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // Two separate instances are built, one for each state entry, from the same type.
        Drawable createBackground = createBackground();
        Drawable createBackground2 = createBackground();
        // Entries are matched in the order they were added, so the wildcard must come last; added
        // first, it would match every state.
        stateListDrawable.addState(new int[]{16842919}, createBackground2);
        stateListDrawable.addState(StateSet.WILD_CARD, createBackground);
        setBackground(stateListDrawable);
    }

    public CustomButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Resources.Theme theme;
        this.buttonType = ButtonType.Primary;
        TypedArray typedArray = null;
        if (context == null) {
            theme = null;
        } else {
            theme = context.getTheme();
        }
        if (theme != null) {
            typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.CustomButton, 0, 0);
        }
        if (typedArray != null) {
            try {
                // If the attribute is absent, Primary's value 0 is used. Index 0 is read directly
                // from the styleable.
                this.buttonType = ButtonType.Companion.fromValue(typedArray.getInteger(0, ButtonType.Primary.getValue()));
            } finally {
                // Recycled in finally, so the array is released even when fromValue throws.
                typedArray.recycle();
            }
        }
        initStyle();
    }

    public CustomButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Resources.Theme theme;
        this.buttonType = ButtonType.Primary;
        TypedArray typedArray = null;
        if (context == null) {
            theme = null;
        } else {
            theme = context.getTheme();
        }
        if (theme != null) {
            // defStyleAttr goes only to super; this lookup passes 0 for both default style
            // arguments, so styles never supply the button type.
            typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.CustomButton, 0, 0);
        }
        if (typedArray != null) {
            try {
                this.buttonType = ButtonType.Companion.fromValue(typedArray.getInteger(0, ButtonType.Primary.getValue()));
            } finally {
                typedArray.recycle();
            }
        }
        initStyle();
    }
}
