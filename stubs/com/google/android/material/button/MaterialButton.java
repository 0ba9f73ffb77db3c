// Stand-in for Material Components' MaterialButton: only what ButtonBackground calls.
package com.google.android.material.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Installs the background built by ButtonBackground. */
    public void setInternalBackground(Drawable background) {
        super.setBackground(background);
    }
}
