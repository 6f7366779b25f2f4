/*
 * Draws a text sticker on video frames as a per-character animation, active only between its start
 * and end times. A TextDrawer lays out the text and supplies, for each character, a draw rect and
 * a bounds rect. The difference between the two becomes that character's x/y offset in a CharAnim,
 * and an AnimText subclass holds the CharAnims and animates them. Both textDrawer and animText are
 * created in setTextContext (or supplied through their setters), and drawing, sizing, timing and
 * every style setter read them. Style values are kept in fields so changeTextContext can reapply
 * them after rebuilding the characters. createMemento and restoreFromMemento save and rebuild
 * timing, touch path, text, style, font name and animation kind.
 */
package nobo.svideop.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;

import nobo.svideop.animtext.mementos.AnimTextStickerMemento;
import nobo.svideop.animtext.mementos.AnimTextType;
import nobo.svideop.lib.instatextview.resource.FontRes;
import nobo.svideop.lib.instatextview.resource.manager.FontManager;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.sysutillib.DensityUtil;

/**
 * Timing, placement matrices, the touch path and button rects come from TouchVideoSticker; this
 * class draws only the animated text, and replaces the border with its own dashed frame and
 * buttons.
 */
public class AnimTextSticker extends TouchVideoSticker {
    private TextDrawer textDrawer;

    /**
     * Margin of 8dp added on every side of the content rect, both for the optional clip in draw
     * and for the dashed border, so the frame sits just outside the text box.
     */
    private int offset;

    /**
     * dip1 is the border stroke width and dip2 is both the dash length and the gap length.
     */
    private int dip1, dip2, roundPx;

    private boolean isUseBorder;

    /**
     * The style fields below are the last values given to the setters; changeTextContext reapplies
     * them to freshly built characters, and createMemento saves them.
     */
    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;

    private int textColor = Color.WHITE;
    private int shadowColor = Color.WHITE;

    /**
     * Read from PlayerConfig.appContext when the object is built, so that context must already be
     * set before any instance is created.
     */
    private float radiusShadow = DensityUtil.dip2px(PlayerConfig.appContext, 2);

    private int borderColor = Color.WHITE;
    private Typeface typeface;

    /**
     * Last text given to setTextContext or changeTextContext; when it is null, those methods leave
     * the characters untouched.
     */
    private CharSequence charSequence;

    private AnimText animText;

    public AnimTextSticker(Context context) {
        super(context);
        offset = DensityUtil.dip2px(context, 8);
        dip1 = DensityUtil.dip2px(context, 1);
        dip2 = DensityUtil.dip2px(context, 2);
        roundPx = DensityUtil.dip2px(context, 10);
    }

    /**
     * Re-measures character offsets after a layout change without rebuilding the CharAnims. Each
     * offset is the draw rect's top-left minus the bounds rect's top-left; for example, a draw
     * left of 12 and a bounds left of 10 give x = 2. The loop stops at the shorter of the rect
     * array and the character list.
     */
    private void updateCharSize() {
        Rect[] rects = textDrawer.getDrawTextRects();
        Rect[] allRects = textDrawer.getBoundsTextRects();
        Rect contentRect = textDrawer.getContentRect();

        for (int i = 0; i < rects.length && i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            int dx = rects[i].left - allRects[i].left;
            int dy = rects[i].top - allRects[i].top;
            charAnim.setX(dx);
            charAnim.setY(dy);
        }
        //动画文字根据原始矩阵进行对准
        animText.initAnimText(contentRect.width(), contentRect.height());
    }

    /**
     * Swaps in a new animation of the given class. If reflection fails, the error is printed and
     * the previous animText stays in place. changeTextContext then rebuilds the characters into
     * the new instance and reapplies all cached styles, and setStartTime passes the current start
     * time to it.
     */
    public void changeAnimation(Class<? extends AnimText> animTextClass, long endTime) {
        try {
            animText = animTextClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        changeTextContext(charSequence);
        setStartTime(startTime);
        long suggested = animText.getSuggestedTime();
        // The animation length is the smaller of the requested span and the animation's suggested
        // time. For example, start 1000, requested end 5000 and suggested 2000 give time = 2000.
        long time = endTime - startTime < suggested ? (int) (endTime - startTime) : suggested;
        // If the sticker would end too early for that length, the sticker is extended: with the
        // example above and a current end of 2500, the end becomes 3000. Otherwise the sticker
        // keeps its end and only animText's end time is updated; its duration is not recomputed
        // here.
        if (startTime + time > getEndTime()) {
            setEndTime(startTime + time);
        } else {
            animText.setEndTime(this.endTime);
        }

    }

    /**
     * Rebuilds the characters of the existing textDrawer and animText for new text, keeping the
     * current animation and styles.
     */
    public void changeTextContext(CharSequence text) {
        charSequence = text;
        if (charSequence != null) {

            List<CharSequence> charSequenceList = new ArrayList<>();
            // The drawer must hold the new text before its rects are read, so the rects match the
            // new characters.
            textDrawer.setText(charSequence.toString());

            Rect[] rects = textDrawer.getDrawTextRects();
            Rect[] allRects = textDrawer.getBoundsTextRects();
            // Each line is split on its own, so newline characters produce no entries and list
            // index i lines up with rect index i.
            String[] lines = charSequence.toString().split("\n");
            for (String s : lines) {
                CharSequence[] spliced = TextDrawer.StringToArray(s);
                for (CharSequence c : spliced) {
                    charSequenceList.add(c);
                }
            }

            //直接获取当前文字的参数，生成对应的动画文字元素
            Rect contentRect = textDrawer.getContentRect();

            // Old characters are removed first so indices restart at 0; without this, new
            // characters would be added after the stale ones.
            animText.clearCharAnim();
            for (int i = 0; i < rects.length && i < charSequenceList.size(); i++) {
                final CharAnim charAnim = new CharAnim(charSequenceList.get(i), animText);
                final int dx = rects[i].left - allRects[i].left;
                final int dy = rects[i].top - allRects[i].top;
                charAnim.setX(dx);
                charAnim.setY(dy);
                // Alpha, color and size are taken from the drawer; the color is then replaced by
                // the cached textColor in the reapply step below.
                charAnim.setAlpha(textDrawer.getTextAlpha());
                charAnim.setColor(textDrawer.getTextColor());
                charAnim.setSize(textDrawer.getTextSize());

                animText.addCharAnim(charAnim);
            }
            //动画文字根据原始矩阵进行对准
            animText.initAnimText(contentRect.width(), contentRect.height());
            // Reapplies every cached style to the new characters. setTypeface also pushes the font
            // to the drawer and calls updateCharSize, which re-measures the offsets and aligns the
            // animation again.
            setShadowColor(shadowColor);
            setTextColor(textColor);
            setRadiusShadow(radiusShadow);
            setUseBorder(isUseBorder);
            setBorderColor(borderColor);
            setTypeface(typeface);
            setPaintShadowLayer(shadowAlign);
        }
    }

    /**
     * Draws nothing outside the inclusive window startTime..endTime.
     */
    @Override
    public void draw(Canvas canvas, long showTime) {

        if (this.startTime > showTime || showTime > this.endTime) return;

        Matrix matrix;
        // When isChangeLocation is set, the previous location's matrix is used; otherwise the
        // matrix is derived for showTime.
        if (isChangeLocation) {
            matrix = getPreviousStickerLocation(showTime).matrix;
        } else {
            matrix = getShowMatrix(showTime);
        }
        // The matrix is split into a translation (where the origin maps), a uniform scale (length
        // of the first column) and a rotation rounded to whole degrees. For example, scale 2
        // rotated by 90 degrees gives value[0]=0, value[1]=-2 and value[3]=2, so scale = 2 and
        // angle = -90, and the canvas is rotated by +90. Any skew or unequal x/y scale is dropped.
        int tempOffset = offset;

        float[] value = new float[9];
        matrix.getValues(value);
        float[] point = new float[]{0, 0};
        matrix.mapPoints(point);
        float scale = (float) Math.sqrt(value[0] * value[0] + value[3] * value[3]);
        float angle = (float) Math.round(Math.atan2(value[1], value[0]) * (180 / Math.PI));

        int save = canvas.save();
        canvas.translate(point[0], point[1]);
        canvas.scale(scale, scale, 0, 0);
        canvas.rotate(-angle, 0, 0);
        // The clip is applied only when the animation asks for it, and it includes the offset
        // margin so nothing inside the dashed frame is cut.
        if (animText.isClip)
            canvas.clipRect(-tempOffset, -tempOffset, getWidth() + tempOffset, getHeight() + tempOffset);
        animText.onDraw(canvas, showTime);
        // Restored before drawing the border, because drawBorder maps its corners through the full
        // matrix in canvas coordinates.
        canvas.restoreToCount(save);
        if (isShowBorder) drawBorder(canvas, matrix, getWidth(), getHeight());
    }

    /**
     * Maps the four corners of the content rect, grown by offset, through the matrix into the
     * inherited points array in the order top-left, top-right, bottom-right, bottom-left. It then
     * draws a closed dashed white path through them.
     */
    @Override
    protected void drawBorder(Canvas canvas, Matrix matrix, int currentWidth, int currentHeight) {
        int tempOffset = offset;
        points[0] = 0 - tempOffset;  //left top
        points[1] = 0 - tempOffset;  //left top
        points[2] = currentWidth + tempOffset;
        points[3] = 0 - tempOffset;
        points[4] = currentWidth + tempOffset;
        points[5] = currentHeight + tempOffset;
        points[6] = 0 - tempOffset;
        points[7] = currentHeight + tempOffset;
        matrix.mapPoints(points);

        paint.setPathEffect(new DashPathEffect(new float[]{dip2, dip2}, 0));
        // The paint is shared, so its stroke width, color, style and path effect are saved here
        // and put back after the path is drawn.
        float strokeWidth = paint.getStrokeWidth();
        int color = paint.getColor();
        Paint.Style pstyle = paint.getStyle();
        paint.setStrokeWidth(dip1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.lineTo(points[0], points[1]);
        canvas.drawPath(path, paint);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        paint.setStyle(pstyle);
        paint.setPathEffect(null);
        Drawable ctrlBtn = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable editBtn = context.getResources().getDrawable(R.mipmap.img_input_rewrite);
        Drawable delBtn = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);
        // Each button is a 24dp square centered on a corner: edit on top-left, cancel on
        // top-right, move on bottom-right. The rects are set on every draw even when an icon is
        // hidden, so the hit areas always follow the current corners.
        int btnWidth = DensityUtil.dip2px(context, 24);
        btnEditRect.set((int) points[0] - btnWidth / 2,
                (int) points[1] - btnWidth / 2,
                (int) points[0] + btnWidth / 2,
                (int) points[1] + btnWidth / 2);
        btnCancelRect.set((int) points[2] - btnWidth / 2,
                (int) points[3] - btnWidth / 2,
                (int) points[2] + btnWidth / 2,
                (int) points[3] + btnWidth / 2);
        btnCtrlRect.set((int) points[4] - btnWidth / 2,
                (int) points[5] - btnWidth / 2,
                (int) points[4] + btnWidth / 2,
                (int) points[5] + btnWidth / 2);
        // The move button is always drawn; the edit and delete icons depend on isShowAnchor and
        // isShowCancel.
        ctrlBtn.setBounds(btnCtrlRect);
        ctrlBtn.draw(canvas);
        if (isShowAnchor) {
            editBtn.setBounds(btnEditRect);
            editBtn.draw(canvas);
        }
        if (isShowCancel) {
            delBtn.setBounds(btnCancelRect);
            delBtn.draw(canvas);
        }
    }


    /**
     * Renders into an output canvas whose size may differ from the editing canvas; no border is
     * drawn, and isChangeLocation is not consulted.
     */
    @Override
    public void drawInBitmapCanvas(Canvas canvas, long showTime) {

        if (this.startTime > showTime || showTime > this.endTime) return;

        // The show matrix is copied so the post-scale does not change the sticker's stored
        // placement.
        Matrix matrix = new Matrix(getShowMatrix(showTime));
        int tempOffset = offset;
        // Scale factor from editing width to output width; for example, canvasWidth 720 and an
        // output width of 1080 give k = 1.5.
        float k = (float) canvas.getWidth() / canvasWidth;
        matrix.postScale(k, k);

        float[] value = new float[9];
        matrix.getValues(value);
        float[] point = new float[]{0, 0};
        matrix.mapPoints(point);
        float scale = (float) Math.sqrt(value[0] * value[0] + value[3] * value[3]);
        float angle = (float) Math.round(Math.atan2(value[1], value[0]) * (180 / Math.PI));

        int save = canvas.save();
        canvas.translate(point[0], point[1]);
        canvas.scale(scale, scale, 0, 0);
        canvas.rotate(-angle, 0, 0);
        if (animText.isClip)
            canvas.clipRect(-tempOffset, -tempOffset, getWidth() + tempOffset, getHeight() + tempOffset);
        animText.onDraw(canvas, showTime);
        canvas.restoreToCount(save);
    }

    /**
     * Size comes from the drawer's laid-out content rect, so it changes with text, font and
     * alignment.
     */
    @Override
    public int getWidth() {
        return textDrawer.getContentRect().width();
    }

    @Override
    public int getHeight() {
        return textDrawer.getContentRect().height();
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    public void setTextDrawer(TextDrawer textDrawer) {
        this.textDrawer = textDrawer;
    }

    /**
     * 设置文字内容
     *
     * @param text
     */
    public void setTextContext(CharSequence text, Class<? extends AnimText> animTextClass) {
        charSequence = text;
        if (charSequence != null) {

            List<CharSequence> charSequenceList = new ArrayList<>();
            textDrawer = new TextDrawer(context, charSequence.toString());
            // The size is set before the rects are read, so the offsets are measured at 30dp.
            textDrawer.setTextSize(DensityUtil.dip2px(PlayerConfig.appContext, 30));
            Rect[] rects = textDrawer.getDrawTextRects();
            Rect[] allRects = textDrawer.getBoundsTextRects();
            String[] lines = charSequence.toString().split("\n");
            for (String s : lines) {
                CharSequence[] spliced = TextDrawer.StringToArray(s);
                for (CharSequence c : spliced) {
                    charSequenceList.add(c);
                }
            }
            try {
                if (animTextClass != null) {
                    animText = animTextClass.newInstance();
                }else{
                    animText = new DefaultAnimText();
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            Rect contentRect = textDrawer.getContentRect();

            for (int i = 0; i < rects.length && i < charSequenceList.size(); i++) {
                final CharAnim charAnim = new CharAnim(charSequenceList.get(i), animText);
                final int dx = rects[i].left - allRects[i].left;
                final int dy = rects[i].top - allRects[i].top;
                charAnim.setX(dx);
                charAnim.setY(dy);
                charAnim.setAlpha(textDrawer.getTextAlpha());
                charAnim.setColor(textDrawer.getTextColor());
                charAnim.setSize(textDrawer.getTextSize());

                animText.addCharAnim(charAnim);
            }
            //动画文字根据原始矩阵进行对准
            animText.initAnimText(contentRect.width(), contentRect.height());
        }
    }

    public CharSequence getCharSequence() {
        return charSequence;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    /**
     * This setter, like the color, shadow, border and border-toggle setters below, stores the
     * value for later reapplication and pushes it to every current character.
     */
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        this.shadowAlign = shadowAlign;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setPaintShadowLayer(shadowAlign);
        }
    }

    /**
     * Alignment moves each line, so all characters are rebuilt through changeTextContext, which
     * also reapplies the styles.
     */
    public void setTextAlign(TextDrawer.TEXTALIGN align) {
        textDrawer.setTextAlign(align);
        changeTextContext(charSequence);
    }

    public TextDrawer.TEXTALIGN getTextAlign() {
        return textDrawer.getTextAlign();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setColor(textColor);
        }
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setShadowColor(shadowColor);
        }
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setRadiusShadow(radiusShadow);
        }
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setBorderColor(borderColor);
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * A new font changes glyph metrics, so the drawer is updated and the offsets are re-measured
     * before the typeface is given to each character.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textDrawer.setTypeface(typeface);
        updateCharSize();
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setTypeface(typeface);
        }
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
        for (int i = 0; i < animText.getCharSize(); i++) {
            animText.getCharAnimFromIndex(i).setUseBorder(isUseBorder);
        }
    }


    /**
     * 显示默认字符
     */
    public void showDefaultCharAnim() {

        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            animText.iniDefaultCharAnimState(charAnim);

        }
    }

    /**
     * Builds a snapshot of the sticker. Touch points are written in the map's insertion order.
     */
    @Override
    public AnimTextStickerMemento createMemento() {

        AnimTextStickerMemento memento = new AnimTextStickerMemento();

        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchType(touchType);
        memento.setImageType(imageType);
        memento.setSrcFilePath(srcFilePath);
        for (StickerShowState state : locationList) {
            memento.addLocationMemento(state.createMemento());
        }
        //增加touchTree
        LinkedHashMap<Long, PointF> map = touchPathMap;
        if (map != null) {
            Iterator<Map.Entry<Long, PointF>> entrys = map.entrySet().iterator();
            while (entrys.hasNext()) {
                Map.Entry<Long, PointF> entry = entrys.next();
                memento.addTouchPath(entry.getKey(), entry.getValue().x, entry.getValue().y);
            }
        }
        if (charSequence!=null) memento.setCharSequence(charSequence.toString());
        memento.setShadowAlign(shadowAlign);
        memento.setAlign(getTextAlign());
        memento.setTextColor(textColor);
        memento.setShadowColor(shadowColor);
        memento.setBorderColor(borderColor);
        memento.setRadiusShadow(radiusShadow);
        memento.setUseBorder(isUseBorder);

        // The font is saved by name. Its position in InstaTextView's typeface list is used as an
        // index into FontManager. A null typeface, or one not found in the list, is saved as
        // "Default".
        FontManager fontManager = FontManager.getInstance();
        if (typeface != null) {
            int index = InstaTextView.getTfList().indexOf(typeface);
            if (index != -1) {
                memento.setFontName(fontManager.getRes(index).getName());
            } else {
                memento.setFontName("Default");
            }
            Log.i("MyData", "createMemento " + memento.getFontName() + " index " + index + " type " + typeface);
        } else {
            memento.setFontName("Default");
        }


        // The animation kind is found by the first matching instanceof check. An AnimText that
        // matches none of them leaves the type unset, and restoreFromMemento then falls back to
        // DefaultAnimText.
        if (animText instanceof DefaultAnimText) {
            memento.setAnimTextType(AnimTextType.DEFAULT);
        } else if (animText instanceof FaderAnimText) {
            memento.setAnimTextType(AnimTextType.FADER);
        } else if (animText instanceof FallAnimText) {
            memento.setAnimTextType(AnimTextType.FALL);
        } else if (animText instanceof HorTranAnimText) {
            memento.setAnimTextType(AnimTextType.HOR_TRAN);
        } else if (animText instanceof JumpAnimText) {
            memento.setAnimTextType(AnimTextType.JUMP);
        } else if (animText instanceof RevealAnimText) {
            memento.setAnimTextType(AnimTextType.REVEAL);
        } else if (animText instanceof SlideAdmissionAnimText) {
            memento.setAnimTextType(AnimTextType.SLIDE_ADMISSION);
        } else if (animText instanceof LeftRigthSlideAdmissionAnimText) {
            memento.setAnimTextType(AnimTextType.LEFT_RIGHT_SLIDE_ADMISSION);
        } else if (animText instanceof RightInLeftOutAnimText) {
            memento.setAnimTextType(AnimTextType.RIGHT_IN);
        } else if (animText instanceof VerTranAnimText) {
            memento.setAnimTextType(AnimTextType.VER_TRAN);
        } else if (animText instanceof PopUpAnimText) {
            memento.setAnimTextType(AnimTextType.POPUP);
        } else if (animText instanceof SkewAnimText) {
            memento.setAnimTextType(AnimTextType.SKEW);
        } else if (animText instanceof HypercolorAnimText) {
            memento.setAnimTextType(AnimTextType.COLOR);
        } else if (animText instanceof ZoomAnimText) {
            memento.setAnimTextType(AnimTextType.ZOOM);
        } else if (animText instanceof Camera3DAnimText) {
            memento.setAnimTextType(AnimTextType.CAMERA_3D);
        }else if (animText instanceof LeftEntry2AnimText){
            memento.setAnimTextType(AnimTextType.LEFT_ENTRY);
        }else if (animText instanceof ShakeAnimText){
            memento.setAnimTextType(AnimTextType.SHAKE);
        }

        return memento;
    }

    /**
     * Mementos of any other type are ignored. The order matters: setTextContext must run before
     * the time setters, because they forward to animText, and the styles come last so they apply
     * to the rebuilt characters.
     */
    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (objectMemento instanceof AnimTextStickerMemento) {
            AnimTextStickerMemento memento = (AnimTextStickerMemento) objectMemento;
            canvasWidth = memento.getCanvasWidth();
            canvasHeight = memento.getCanvasHeight();
            touchType = memento.getTouchType();
            imageType = memento.getImageType();
            srcFilePath = memento.getSrcFilePath();
            List<StickerShowStateMemento> list = memento.getLocationMementos();
            locationList.clear();
            for (StickerShowStateMemento m : list) {
                StickerShowState state = new StickerShowState();
                state.restoreFromMemento(m);
                locationList.add(state);
            }
            touchPathMap.clear();

            //恢复touchTree
            if (memento.getStickerPoints() != null) {
                for (TouchVideoStickerMemento.StickerPoint point : memento.getStickerPoints()) {

                    touchPathMap.put(point.time, new PointF(point.x, point.y));
                }
            }
            // A null type selects DefaultAnimText. A type the switch does not handle leaves aClass
            // null, which setTextContext also turns into DefaultAnimText.
            Class<? extends AnimText> aClass = null;
            AnimTextType animTextType = memento.getAnimTextType();
            if (animTextType != null) {
                switch (animTextType) {
                    case ZOOM:
                        aClass = ZoomAnimText.class;
                        break;
                    case DEFAULT:
                        aClass = DefaultAnimText.class;
                        break;
                    case FADER:
                        aClass = FaderAnimText.class;
                        break;
                    case FALL:
                        aClass = FallAnimText.class;
                        break;
                    case HOR_TRAN:
                        aClass = HorTranAnimText.class;
                        break;
                    case JUMP:
                        aClass = JumpAnimText.class;
                        break;
                    case REVEAL:
                        aClass = RevealAnimText.class;
                        break;
                    case SLIDE_ADMISSION:
                        aClass = SlideAdmissionAnimText.class;
                        break;
                    case LEFT_RIGHT_SLIDE_ADMISSION:
                        aClass = LeftRigthSlideAdmissionAnimText.class;
                        break;
                    case RIGHT_IN:
                        aClass = RightInLeftOutAnimText.class;
                        break;
                    case VER_TRAN:
                        aClass = VerTranAnimText.class;
                        break;
                    case POPUP:
                        aClass = PopUpAnimText.class;
                        break;
                    case SKEW:
                        aClass = SkewAnimText.class;
                        break;
                    case COLOR:
                        aClass = HypercolorAnimText.class;
                        break;
                    case CAMERA_3D:
                        aClass = Camera3DAnimText.class;
                        break;
                    case LEFT_ENTRY:
                        aClass = LeftEntry2AnimText.class;
                        break;
                    case SHAKE:
                        aClass = ShakeAnimText.class;
                        break;
                }
            }else {
                aClass=DefaultAnimText.class;
            }

            setTextContext(memento.getCharSequence(), aClass);
            setStartTime(memento.getStartTime());
            // Runs after setStartTime, because the animation duration is computed as endTime minus
            // the already restored startTime.
            setEndTime(memento.getEndTime());


            FontManager fontManager = FontManager.getInstance();
            final String fontName = memento.getFontName();
            // The font is looked up by name in FontManager. Its index there is used in
            // InstaTextView's typeface list, and the bound check skips the font if that list is
            // shorter.
            if (fontName != null && !fontName.equals("Default")) {
                final FontRes fontRes = (FontRes) fontManager.getRes(fontName);
                if (fontRes != null) {
                    int index = fontManager.indexOf(fontRes);
                    if (index != -1 && index < InstaTextView.getTfList().size()) {
                        setTypeface(InstaTextView.getTfList().get(index));
                    }
                }
            }
            setPaintShadowLayer(memento.getShadowAlign());
            // setTextAlign rebuilds the characters using the cached fields; the setters after it
            // then apply the saved colors, shadow and border.
            setTextAlign(memento.getAlign());
            setTextColor(memento.getTextColor());
            setShadowColor(memento.getShadowColor());
            setBorderColor(memento.getBorderColor());
            setRadiusShadow(memento.getRadiusShadow());
            setUseBorder(memento.isUseBorder());
        }
    }


    /**
     * Also forwards the time to animText, so animText must exist before this is called.
     */
    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        animText.setStartTime(startTime);
    }

    /**
     * The duration uses the current startTime, so the start should be set before the end.
     */
    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        animText.setEndTime(endTime);
        animText.setDuration(endTime - startTime);
    }

    public AnimText getAnimText() {
        return animText;
    }

    public void setAnimText(AnimText animText) {
        this.animText = animText;
    }
}
