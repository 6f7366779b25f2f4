/*
 * Builds the font list once, when getInstance is first called, from the application context, and
 * afterwards only reads it: by position, by exact name with a linear scan, or by reference in
 * indexOf, since neither FontRes nor WBRes defines equals.
 */
package nobo.svideop.lib.instatextview.resource.manager;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.instatextview.resource.FontRes;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * The text fonts: "Default" (the system font) first, then every font file in assets/fonts in
 * file-name order. A font's name is its file name without the extension; drafts store that name.
 */
public class FontManager implements WBManager {

    private static final String FONT_DIR = "fonts";
    private static FontManager instance;

    private final List<FontRes> resList = new ArrayList<>();

    public static synchronized FontManager getInstance() {
        // PlayerConfig.appContext must be set before the first call; a null context makes the
        // constructor throw.
        if (instance == null) {
            instance = new FontManager(PlayerConfig.appContext);
        }
        return instance;
    }

    private FontManager(Context context) {
        // Default goes in before the asset listing, so it stays item 0 even when the folder is
        // missing or listing fails.
        resList.add(createRes(context, "Default", null));
        try {
            String[] files = context.getAssets().list(FONT_DIR);
            if (files != null) {
                Arrays.sort(files);
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    // Only the last extension is cut, and a leading dot keeps the whole name:
                    // my.font.ttf gives my.font, .ttf stays .ttf.
                    String name = dot > 0 ? file.substring(0, dot) : file;
                    resList.add(createRes(context, name, FONT_DIR + "/" + file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static FontRes createRes(Context context, String name, String fontFile) {
        FontRes res = new FontRes();
        res.setContext(context);
        res.setName(name);
        res.setFontFileName(fontFile);
        return res;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public FontRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        for (FontRes res : resList) {
            // Case-sensitive; if a.ttf and a.otf both exist, the first in sorted order, a.otf, is
            // returned.
            if (res.getName().equals(name)) return res;
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }

    public int indexOf(FontRes res) {
        return resList.indexOf(res);
    }
}
