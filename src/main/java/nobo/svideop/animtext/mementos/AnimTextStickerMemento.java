/*
 * Record of an animated text sticker's settings: the text, animation type, colours, font name,
 * border flag, alignment and shadow settings, held as plain fields with getters and setters. It
 * extends TouchVideoStickerMemento, and createVideoSticker builds a fresh AnimTextSticker from the
 * shared PlayerConfig.appContext.
 */
package nobo.svideop.animtext.mementos;

import android.graphics.Color;

import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.instatextview.text.TextDrawer;

public class AnimTextStickerMemento extends TouchVideoStickerMemento {

    private String charSequence;
    private AnimTextType animTextType;
    /**
     * Text, shadow and border colours all default to opaque white; the border flag defaults to
     * false and the shadow radius to 0.
     */
    private int textColor = Color.WHITE;
    private String fontName;

    public String getCharSequence() {
        return charSequence;
    }

    public void setCharSequence(String charSequence) {
        this.charSequence = charSequence;
    }

    public AnimTextType getAnimTextType() {
        return animTextType;
    }

    public void setAnimTextType(AnimTextType animTextType) {
        this.animTextType = animTextType;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
    }

    public TextDrawer.TEXTALIGN getAlign() {
        return align;
    }

    public void setAlign(TextDrawer.TEXTALIGN align) {
        this.align = align;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public void setShadowAlign(TextDrawer.SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    private boolean isUseBorder;
    /**
     * Both alignments stay null until set, so readers must handle a missing value.
     */
    private TextDrawer.TEXTALIGN align;
    private TextDrawer.SHADOWALIGN shadowAlign;

    private float radiusShadow;

    private int shadowColor = Color.WHITE;

    private int borderColor = Color.WHITE;


    @Override
    public VideoSticker createVideoSticker() {
        // Only the application context is passed in; a new sticker is constructed on each call.
        return new AnimTextSticker(PlayerConfig.appContext);
    }

    /**
     * Fixed serialization id; changing it makes previously serialized instances of this class fail
     * to deserialize.
     */
    private static final long serialVersionUID = -8454892519609356159L;
}
