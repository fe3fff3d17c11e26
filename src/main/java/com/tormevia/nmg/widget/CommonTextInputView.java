/*
 * Compound input field inflated from a layout. It holds an edit text, optional left and right
 * icons, a hint label shown while collapsed, a second label shown while focused or filled, and an
 * optional checkbox that switches password masking. XML attributes configure it once in the
 * constructor. After that, refreshState recomputes the checkbox visibility, letter spacing and
 * root background from the current text and errorState; setErrorState and the checkbox both call
 * it. Focus on the root moves to the input and shows the keyboard, while focus changes on the
 * input expand or collapse the field.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.blankj.utilcode.util.KeyboardUtils;
import com.sundaymore.mobileapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class CommonTextInputView extends FrameLayout {
    /**
     * Selects the error background in refreshState, but only while the text is non-empty. Set it
     * through setErrorState so the view refreshes.
     */
    public boolean errorState;
    public String hint = "";
    /**
     * Falls back to hint when the focus-hint attribute is missing.
     */
    public String hintOnFocus = "";
    /**
     * Fixed at construction; refreshState reads it to show or hide the checkbox.
     */
    public boolean showToggle;

    public CommonTextInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Must run before any findViewById below, because the child views come from this layout.
        FrameLayout.inflate(context, R.layout.common_text_input, this);
        // The typed array is recycled in finally, so it is released even if a lookup below throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.CommonTextInput, 0, 0);
        try {
            String text = typedArray.getString(R.styleable.CommonTextInput_ctiText);
            // A missing text attribute becomes an empty string, so the input starts empty.
            text = text == null ? "" : text;
            boolean showHint = typedArray.getBoolean(R.styleable.CommonTextInput_ctiShowHint, false);
            Drawable leftDrawable = typedArray.getDrawable(R.styleable.CommonTextInput_ctiLeftDrawable);
            Drawable rightDrawable = typedArray.getDrawable(R.styleable.CommonTextInput_ctiRightDrawable);
            boolean showLeftDrawable = typedArray.getBoolean(R.styleable.CommonTextInput_ctiShowLeftDrawable, true);
            boolean showRightDrawable = typedArray.getBoolean(R.styleable.CommonTextInput_ctiShowRightDrawable, false);
            // Defaults are input type 1 (InputType.TYPE_CLASS_TEXT), text size 14sp, left icon shown
            // and right icon hidden. The size is read in pixels.
            int inputType = typedArray.getInt(R.styleable.CommonTextInput_ctiInputType, InputType.TYPE_CLASS_TEXT);
            // getDimension returns pixels. For example, with a scaled density of 3 the 14sp
            // default is 42px, and the setTextSize call below uses pixel units so the size is not
            // scaled twice.
            float dimension = typedArray.getDimension(R.styleable.CommonTextInput_ctiTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, getResources().getDisplayMetrics()));
            String hintText = typedArray.getString(R.styleable.CommonTextInput_ctiHint);
            if (hintText == null) {
                hintText = "";
            }
            this.hint = hintText;
            String focusHintText = typedArray.getString(R.styleable.CommonTextInput_ctiHintOnFocus);
            // For example, with hint "Email" and no focus hint, both labels read "Email".
            this.hintOnFocus = focusHintText == null ? this.hint : focusHintText;
            this.showToggle = typedArray.getBoolean(R.styleable.CommonTextInput_ctiShowToggle, false);
            AppCompatTextView appCompatTextView = (AppCompatTextView) findViewById(R.id.tvHint);
            Intrinsics.checkNotNullExpressionValue(appCompatTextView, "tvHint");
            // Both labels follow showHint here, but onInputFocusChanged later sets their
            // visibility without consulting showHint.
            appCompatTextView.setVisibility(showHint ? View.VISIBLE : View.GONE);
            AppCompatTextView appCompatTextView2 = (AppCompatTextView) findViewById(R.id.tvHintOnFocus);
            Intrinsics.checkNotNullExpressionValue(appCompatTextView2, "tvHintOnFocus");
            appCompatTextView2.setVisibility(showHint ? View.VISIBLE : View.GONE);
            ((AppCompatTextView) findViewById(R.id.tvHint)).setText(this.hint);
            ((AppCompatTextView) findViewById(R.id.tvHintOnFocus)).setText(this.hintOnFocus);
            ((AppCompatEditText) findViewById(R.id.edtInput)).setShowSoftInputOnFocus(true);
            ((AppCompatEditText) findViewById(R.id.edtInput)).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
            ((AppCompatEditText) findViewById(R.id.edtInput)).setInputType(inputType);
            ((AppCompatEditText) findViewById(R.id.edtInput)).setText(text);
            AppCompatEditText appCompatEditText = (AppCompatEditText) findViewById(R.id.edtInput);
            Intrinsics.checkNotNullExpressionValue(appCompatEditText, "edtInput");
            appCompatEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Typing any character clears errorState, which restores the normal background
                    // through refreshState. Emptying the field sets the empty background directly
                    // and leaves errorState unchanged.
                    if (String.valueOf(editable).length() > 0) {
                        CommonTextInputView.this.setErrorState(false);
                    } else {
                        ((LinearLayoutCompat) CommonTextInputView.this.findViewById(R.id.commonTextInputRootView)).setBackgroundResource(R.drawable.bg_common_input_empty);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
            // An icon is shown only when a drawable is given and its flag is true. The left flag
            // defaults to true, so a left drawable set in XML shows unless it is turned off.
            if (leftDrawable == null || !showLeftDrawable) {
                AppCompatImageView appCompatImageView = (AppCompatImageView) findViewById(R.id.ivLeftDrawable);
                Intrinsics.checkNotNullExpressionValue(appCompatImageView, "ivLeftDrawable");
                appCompatImageView.setVisibility(View.GONE);
            } else {
                AppCompatImageView appCompatImageView2 = (AppCompatImageView) findViewById(R.id.ivLeftDrawable);
                Intrinsics.checkNotNullExpressionValue(appCompatImageView2, "ivLeftDrawable");
                // In this branch showLeftDrawable is already true, so the icon becomes visible.
                appCompatImageView2.setVisibility(showLeftDrawable ? View.VISIBLE : View.GONE);
                ((AppCompatImageView) findViewById(R.id.ivLeftDrawable)).setImageDrawable(leftDrawable);
            }
            // The right icon is hidden by default; setCheckedDrawableVisibility can change its
            // visibility later.
            if (rightDrawable == null || !showRightDrawable) {
                AppCompatImageView appCompatImageView3 = (AppCompatImageView) findViewById(R.id.ivRightDrawable);
                Intrinsics.checkNotNullExpressionValue(appCompatImageView3, "ivRightDrawable");
                appCompatImageView3.setVisibility(View.GONE);
            } else {
                AppCompatImageView appCompatImageView4 = (AppCompatImageView) findViewById(R.id.ivRightDrawable);
                Intrinsics.checkNotNullExpressionValue(appCompatImageView4, "ivRightDrawable");
                appCompatImageView4.setVisibility(View.VISIBLE);
                ((AppCompatImageView) findViewById(R.id.ivRightDrawable)).setImageDrawable(rightDrawable);
            }
            // Runs refreshState with errorState false before the listeners below are attached.
            setErrorState(false);
        } finally {
            typedArray.recycle();
        }
        // Runs after the attributes are recycled, with showToggle already set, so the checkbox
        // visibility matches the attribute.
        refreshState();
        ((AppCompatCheckBox) findViewById(R.id.ivToggleShowPassword)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                CommonTextInputView.onToggleShowPasswordChanged(CommonTextInputView.this, compoundButton, isChecked);
            }
        });
        ((AppCompatEditText) findViewById(R.id.edtInput)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                CommonTextInputView.onInputFocusChanged(CommonTextInputView.this, view, hasFocus);
            }
        });
        ((LinearLayoutCompat) findViewById(R.id.commonTextInputRootView)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                CommonTextInputView.onRootFocusChanged(CommonTextInputView.this, view, hasFocus);
            }
        });
    }

    // Toggles the input between password and plain text.
    public static final void onToggleShowPasswordChanged(CommonTextInputView commonTextInputView, CompoundButton compoundButton, boolean isChecked) {
        // isChecked is ignored, and the new type is computed from the current one. With the
        // password variation bit (128) present the type becomes 1 (TYPE_CLASS_TEXT); without it
        // the type becomes 129. Any other flags, including the XML input type, are dropped.
        Intrinsics.checkNotNullParameter(commonTextInputView, "this$0");
        ((AppCompatEditText) commonTextInputView.findViewById(R.id.edtInput)).setInputType((!commonTextInputView.isPasswordVisible() ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0) | InputType.TYPE_CLASS_TEXT);
        // Updates the letter spacing to match the new input type.
        commonTextInputView.refreshState();
    }

    // The input is expanded while focused or while it holds text; otherwise only the hint shows.
    public static final void onInputFocusChanged(CommonTextInputView commonTextInputView, View view, boolean hasFocus) {
        Intrinsics.checkNotNullParameter(commonTextInputView, "this$0");
        // For example, losing focus with "abc" in the field keeps it expanded, while losing focus
        // when it is empty collapses it back to the plain hint.
        boolean expanded = true;
        if (!hasFocus) {
            CharSequence text = ((AppCompatEditText) commonTextInputView.findViewById(R.id.edtInput)).getText();
            if (text == null || text.length() == 0) {
                expanded = false;
            }
        }
        LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) commonTextInputView.findViewById(R.id.inputLayout);
        Intrinsics.checkNotNullExpressionValue(linearLayoutCompat, "inputLayout");
        linearLayoutCompat.setVisibility(expanded ? View.VISIBLE : View.GONE);
        AppCompatTextView appCompatTextView = (AppCompatTextView) commonTextInputView.findViewById(R.id.tvHintOnFocus);
        Intrinsics.checkNotNullExpressionValue(appCompatTextView, "tvHintOnFocus");
        appCompatTextView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        AppCompatTextView appCompatTextView2 = (AppCompatTextView) commonTextInputView.findViewById(R.id.tvHint);
        Intrinsics.checkNotNullExpressionValue(appCompatTextView2, "tvHint");
        appCompatTextView2.setVisibility(!expanded ? View.VISIBLE : View.GONE);
    }

    // Moves focus to the input and shows the soft keyboard.
    public static final void onRootFocusChanged(CommonTextInputView commonTextInputView, View view, boolean hasFocus) {
        Intrinsics.checkNotNullParameter(commonTextInputView, "this$0");
        // Only gaining focus acts; losing focus on the root does nothing.
        if (hasFocus) {
            View inputView = (AppCompatEditText) commonTextInputView.findViewById(R.id.edtInput);
            if (inputView == null) {
                throw new NullPointerException("Argument 'view' of type View (#0 out of 1, zero-based) is marked by @androidx.annotation.NonNull but got null for it");
            }
            // Makes the input focusable, requests focus and shows the keyboard.
            KeyboardUtils.showSoftInput(inputView);
        }
    }

    public final boolean isPasswordVisible() {
        // True when the input type carries the TYPE_TEXT_VARIATION_PASSWORD bit. For example, 129
        // gives true and 1 gives false.
        return (((AppCompatEditText) findViewById(R.id.edtInput)).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
    }

    public final void refreshState() {
        AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox) findViewById(R.id.ivToggleShowPassword);
        Intrinsics.checkNotNullExpressionValue(appCompatCheckBox, "ivToggleShowPassword");
        appCompatCheckBox.setVisibility(this.showToggle ? View.VISIBLE : View.GONE);
        ((AppCompatEditText) findViewById(R.id.edtInput)).setLetterSpacing(isPasswordVisible() ? 0.25f : 0.0f);
        // Empty text takes priority over errorState, so an empty field never shows the error
        // background.
        CharSequence text = ((AppCompatEditText) findViewById(R.id.edtInput)).getText();
        if (text == null || text.length() == 0) {
            ((LinearLayoutCompat) findViewById(R.id.commonTextInputRootView)).setBackgroundResource(R.drawable.bg_common_input_empty);
        } else if (this.errorState) {
            ((LinearLayoutCompat) findViewById(R.id.commonTextInputRootView)).setBackgroundResource(R.drawable.bg_common_input_error);
        } else {
            ((LinearLayoutCompat) findViewById(R.id.commonTextInputRootView)).setBackgroundResource(R.drawable.bg_common_input);
        }
    }

    public final Editable getText() {
        return ((AppCompatEditText) findViewById(R.id.edtInput)).getText();
    }

    public final void setCheckedDrawableVisibility(boolean visible) {
        AppCompatImageView appCompatImageView = (AppCompatImageView) findViewById(R.id.ivRightDrawable);
        Intrinsics.checkNotNullExpressionValue(appCompatImageView, "ivRightDrawable");
        // Changes only the right icon's visibility; neither the drawable nor the
        // ctiShowRightDrawable flag is checked.
        appCompatImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setErrorState(boolean errorState) {
        // Stores the flag first, because refreshState reads it when choosing the background.
        this.errorState = errorState;
        refreshState();
    }

    public final void setText(CharSequence text) {
        // Setting text fires the watcher, so non-empty text also clears errorState.
        Intrinsics.checkNotNullParameter(text, "text");
        ((AppCompatEditText) findViewById(R.id.edtInput)).setText(text);
    }
}
