package com.obmedex.proads.giphy.utils;

import android.graphics.Typeface;

public class UITextFont {
    public static Typeface UIFont;
}
