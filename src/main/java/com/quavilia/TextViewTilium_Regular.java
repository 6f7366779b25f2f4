/*
 * TextView that loads the Titillium Web Regular font from the asset
 * "newfonts/titilliumweb_regular.ttf" in every one of its three constructors, so it gets the same
 * font whether built in code or inflated from XML.
 */
package com.quavilia;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class TextViewTilium_Regular extends TextView {
    public TextViewTilium_Regular(Context context) {
        super(context);

        applyCustomFont(context);
    }

    public TextViewTilium_Regular(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public TextViewTilium_Regular(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyCustomFont(context);
    }

    public void applyCustomFont(Context context) {
        // Typeface.createFromAsset reads the file for each new view and throws if the asset is
        // missing, which makes view creation fail.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(),
                "newfonts/titilliumweb_regular.ttf");
        setTypeface(customFont);
    }
}
