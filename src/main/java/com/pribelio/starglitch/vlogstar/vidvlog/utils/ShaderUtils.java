/*
 * Reads a text asset into a String and puts a window into sticky immersive full screen.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.utils;

import android.content.Context;
import android.view.View;
import android.view.Window;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {
    public static String getStringFromFileInAssets(Context context, String fileName) {
        return getStringFromFileInAssets(context, fileName, true);
    }

    public static void goFullscreen(Window window) {
        View v = window.getDecorView();
        // The layout flags keep content laid out as if the bars were hidden, and the sticky flag
        // lets a swipe show the bars only for a moment without clearing these flags.
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    /**
     * readLine drops each line terminator; with keepBreaks a newline is appended after every line,
     * the last included, so "a\r\nb" becomes "a\nb\n", and without it the lines are joined
     * directly. An IOException leaves as an unchecked throw through sneakyThrow, so callers see it
     * without a throws clause.
     */
    public static String getStringFromFileInAssets(Context context, String fileName, boolean keepBreaks) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
                builder.append(line + (keepBreaks ? '\n' : ""));
            inputStream.close();
            return builder.toString();
        } catch (IOException e) {
            // sneakyThrow throws by itself; the throw keyword here only satisfies the compiler's
            // return check.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
