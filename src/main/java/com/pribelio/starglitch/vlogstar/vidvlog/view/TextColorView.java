/*
 * Shows a three-tab color picker for an animated text sticker: the text, shadow and border tabs
 * share one seven-column RecyclerView. Tapping a tab restyles the three tab buttons and attaches
 * that tab's TextColorAdapter. Each adapter is built over its own color manager and sends picks to
 * the single ChangeTextColorListener. Which adapter fired decides whether onChangeText,
 * onChangeShadow or onChangeBorder is called. iniColorState reads a sticker's current colors and
 * marks the matching entry in each adapter, so it belongs after construction, once a sticker is
 * being edited.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.resources.BorderColorManager;
import nobo.svideop.animtext.resources.ShadowColorManager;
import nobo.svideop.animtext.resources.TextColorManager;
import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.animtext.widgets.adapter.TextColorAdapter;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class TextColorView extends FrameLayout {
    private View textButton;
    private View shadowButton;
    private View borderButton;
    private ImageView textImage;
    private ImageView shadowImage;
    private ImageView borderImage;
    private TextView tText;
    private TextView sText;
    private TextView bText;
    private RecyclerView recyclerView;

    /**
     * Each manager supplies the color list for one tab, and iniColorState searches it by index to
     * find a sticker's current color.
     */
    private TextColorManager textManager;
    private BorderColorManager borderManager;
    private ShadowColorManager shadowManager;
    private TextColorAdapter textAdapter;
    private TextColorAdapter borderAdapter;
    private TextColorAdapter shadowAdapter;
    /**
     * Stays null until setListener is called, and the null checks in the adapter callbacks drop
     * any pick made before then.
     */
    private ChangeTextColorListener listener;
    private Handler handler = new Handler();

    public TextColorView(Context context) {
        super(context);
        iniView();
    }

    public TextColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Both constructors run this, so the layout, managers and adapters all exist before any public
     * method can be called.
     */
    private void iniView(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_text_color, this, true);

        textButton = findViewById(R.id.btn_color_text);
        shadowButton = findViewById(R.id.btn_color_shadow);
        borderButton = findViewById(R.id.btn_color_border);
        textImage = findViewById(R.id.img_color_text);
        shadowImage = findViewById(R.id.img_color_shadow);
        borderImage = findViewById(R.id.img_color_border);

        tText = findViewById(R.id.txt_color_text);
        sText = findViewById(R.id.txt_color_shadow);
        bText = findViewById(R.id.txt_color_border);

        // Below a width of 540 as reported by DensityUtil, the three tab labels are hidden and
        // only the icons remain.
        if (DensityUtil.getScreenWidth(getContext()) < 540){
            tText.setVisibility(GONE);
            sText.setVisibility(GONE);
            bText.setVisibility(GONE);
        }

        recyclerView = findViewById(R.id.recycler_view);
        textManager = new TextColorManager(getContext());
        borderManager = new BorderColorManager(getContext());
        shadowManager = new ShadowColorManager(getContext());

        // Each tab handler selects its own button and gives its label the highlight color and the
        // other two the dimmed one. It swaps the icons to their active or inactive images, then
        // shows its adapter; the three handlers differ only in which tab is active.
        textButton.setOnClickListener(view -> {
            textButton.setSelected(true);
            shadowButton.setSelected(false);
            borderButton.setSelected(false);
            tText.setTextColor(Color.parseColor("#FFeeeeee"));
            sText.setTextColor(Color.parseColor("#FF999999"));
            bText.setTextColor(Color.parseColor("#FF999999"));
            textImage.setImageResource(R.mipmap.img_text_textcolor);
            shadowImage.setImageResource(R.mipmap.img_text_shadowcolor_not);
            borderImage.setImageResource(R.mipmap.img_text_strokecolor_not);
            // Detaching before attaching makes every tap reinstall the tab's adapter from scratch,
            // including a tap on the tab already shown.
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(textAdapter);
        });

        shadowButton.setOnClickListener(view -> {
            textButton.setSelected(false);
            shadowButton.setSelected(true);
            borderButton.setSelected(false);
            tText.setTextColor(Color.parseColor("#FF999999"));
            sText.setTextColor(Color.parseColor("#FFeeeeee"));
            bText.setTextColor(Color.parseColor("#FF999999"));
            textImage.setImageResource(R.mipmap.img_text_textcolor_not);
            shadowImage.setImageResource(R.mipmap.img_text_shadowcolor);
            borderImage.setImageResource(R.mipmap.img_text_strokecolor_not);
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(shadowAdapter);
        });

        borderButton.setOnClickListener(view -> {
            textButton.setSelected(false);
            shadowButton.setSelected(false);
            borderButton.setSelected(true);
            tText.setTextColor(Color.parseColor("#FF999999"));
            sText.setTextColor(Color.parseColor("#FF999999"));
            bText.setTextColor(Color.parseColor("#FFeeeeee"));
            textImage.setImageResource(R.mipmap.img_text_textcolor_not);
            shadowImage.setImageResource(R.mipmap.img_text_shadowcolor_not);
            borderImage.setImageResource(R.mipmap.img_text_strokecolor);
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(borderAdapter);
        });

        // Starts on the text tab, to match textAdapter being the adapter attached at the end of
        // this method.
        textButton.setSelected(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        textAdapter = new TextColorAdapter(getContext(), textManager);
        // Each adapter's listener maps a pick to one fixed callback, so the receiver learns which
        // property changed from the method called, not from the TextColorRes.
        textAdapter.setListener(res -> {
            if (listener != null){
                listener.onChangeText(res);
            }
        });
        shadowAdapter = new TextColorAdapter(getContext(), shadowManager);
        shadowAdapter.setListener(res -> {
            if (listener != null){
                listener.onChangeShadow(res);
            }
        });
        borderAdapter = new TextColorAdapter(getContext(), borderManager);
        borderAdapter.setListener(res -> {
            if (listener != null){
                listener.onChangeBorder(res);
            }
        });
        recyclerView.setAdapter(textAdapter);
    }

    /**
     * Sets a 1dp top margin on a tab label; the cast requires the label's parent to be a
     * LinearLayout, otherwise it throws ClassCastException.
     */
    private void minScreenText(TextView textView){
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dip2px(getContext(), 1.0F);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Each lookup walks a manager in order and selects the first entry whose color equals the
     * sticker's exactly; when nothing matches, that adapter's selection is left as it was. For
     * example, if the text color equals the color at index 3, textAdapter selects 3 and the loop
     * stops.
     */
    public void iniColorState(AnimTextSticker sticker){
        int color = sticker.getTextColor();
        for (int i = 0; i < textManager.getCount(); i++) {
            if (((TextColorRes) textManager.getRes(i)).getColor() == color){
                textAdapter.setSelectPos(i);
                break;
            }
        }
        int shadow = sticker.getShadowColor();
        // The shadow color is only searched when the alignment is not NONE; otherwise the shadow
        // tab selects the fixed index 14 whatever color is stored.
        if (sticker.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE){
            for (int i = 0; i < shadowManager.getCount(); i++) {
                if (((TextColorRes) shadowManager.getRes(i)).getColor() == shadow){
                    shadowAdapter.setSelectPos(i);
                    break;
                }
            }
        }else {
            shadowAdapter.setSelectPos(14);
        }
        // With borders off, the border tab selects index 0 instead of searching for the border
        // color.
        if (sticker.isUseBorder()){
            int border = sticker.getBorderColor();
            for (int i = 0; i < borderManager.getCount(); i++) {
                if (((TextColorRes) borderManager.getRes(i)).getColor() == border){
                    borderAdapter.setSelectPos(i);
                    break;
                }
            }
        }else {
            borderAdapter.setSelectPos(0);
        }
    }

    /**
     * When the view is shorter than 180dp, for example under 360 pixels at a density of 2, the
     * label margins are reduced. Posting runs the layout-parameter changes after the current
     * layout pass rather than during it. Nothing here restores the margins if the height later
     * grows.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h < DensityUtil.dip2px(getContext(), 180.0F)){
            handler.post(() -> {
                minScreenText(tText);
                minScreenText(sText);
                minScreenText(bText);
            });
        }
    }

    /**
     * Replaces any earlier listener; passing null silences all three callbacks.
     */
    public void setListener(ChangeTextColorListener listener) {
        this.listener = listener;
    }

    /**
     * One call per swatch pick, carrying the picked resource; the tab whose adapter took the tap
     * decides which method fires.
     */
    public interface ChangeTextColorListener{
        void onChangeText(TextColorRes textColorRes);
        void onChangeShadow(TextColorRes textColorRes);
        void onChangeBorder(TextColorRes textColorRes);
    }
}
