/*
 * An EditText that can switch its text between masked and plain display.
 */
package com.bradavan.heater.view;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

public class LimitInputEditText extends EditText {

    public LimitInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a hidden password, or hides a shown one, keeping the cursor at the end.
     */
    public void disPlayOrHide() {
        // Anything other than a password mask counts as shown, including no transformation at all,
        // so the first call on a plain field masks it.
        if (getTransformationMethod() instanceof PasswordTransformationMethod) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        setSelection(length());
    }
}
