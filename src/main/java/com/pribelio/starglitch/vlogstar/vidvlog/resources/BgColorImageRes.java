/*
 * Background made of one solid color. It renders the color into a small bitmap and saves or
 * restores its name, type, display name and color through BgColorImageMemento.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pribelio.starglitch.vlogstar.vidvlog.mementos.BgColorImageMemento;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgColorImageRes extends BgImageRes {

    protected int color;

    @Override
    public Bitmap getLocalImageBitmap() {
        // A 20 by 20 ARGB_8888 bitmap filled with one color. Since every pixel matches, the small
        // size loses no detail, and a new bitmap is made on each call.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(color);
        return b;
    }

    @Override
    public ObjectMemento createMemento() {
        BgColorImageMemento bgColorImageMemento = new BgColorImageMemento();
        bgColorImageMemento.setName(getName());
        bgColorImageMemento.setBgType(getBgType());
        bgColorImageMemento.setShowName(getShowName());
        bgColorImageMemento.setColor(color);
        return bgColorImageMemento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Mementos of any other class are ignored and leave every field unchanged.
        if (memento instanceof BgColorImageMemento) {
            BgColorImageMemento bgColorImageMemento = (BgColorImageMemento) memento;
            setName(bgColorImageMemento.getName());
            setBgType(bgColorImageMemento.getBgType());
            setShowName(bgColorImageMemento.getShowName());
            color = bgColorImageMemento.getColor();
        }
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
