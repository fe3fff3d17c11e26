/*
 * Edit text that switches between a filled and an empty background drawable as its content
 * changes, while keeping the padding it had when it was built.
 */
package com.tormevia.nmg.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.sundaymore.mobileapp.R;

import kotlin.jvm.internal.Intrinsics;

public final class CommonInputCodeView extends AppCompatEditText {
    public CommonInputCodeView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // Padding is captured once, after super has applied the XML attributes, so any padding a
        // caller sets later is overwritten on the next edit.
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any character selects bg_common_input, and deleting the last one selects the
                // empty drawable. Text set before this watcher was added does not choose a
                // background.
                if (String.valueOf(editable).length() > 0) {
                    CommonInputCodeView.this.setBackgroundResource(R.drawable.bg_common_input);
                } else {
                    CommonInputCodeView.this.setBackgroundResource(R.drawable.bg_common_input_empty);
                }
                // Changing the background resets the padding, so restore it.
                CommonInputCodeView.this.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }
}
