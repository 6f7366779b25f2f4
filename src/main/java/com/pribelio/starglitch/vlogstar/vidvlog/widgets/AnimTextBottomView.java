/*
 * Inflates a bottom toolbar for text editing into this frame and relays its button clicks.
 * setOnClickListener looks up the icon views and wires every button to the given listener. The
 * anim, color, typeface and setting buttons also act as tabs: after the listener runs, all five
 * icons are reset to their plain images and the tapped one gets its selected image. The key and
 * back buttons only forward the click.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

public class AnimTextBottomView extends FrameLayout {
    private ImageView imageKey;
    private ImageView imgAnim;
    private ImageView imgColor;
    private ImageView imgTypeface;
    private ImageView imgSetting;
    public AnimTextBottomView(Context context) {
        super(context);
        iniView();
    }

    /**
     * Restores the plain image on all five icons, the keyboard icon included; the tab listeners
     * call it before marking the tapped tab.
     */
    private void hideButtonSelects(){
        imageKey.setImageResource(R.mipmap.img_text_keyboard);
        imgAnim.setImageResource(R.mipmap.img_text_effect);
        imgColor.setImageResource(R.mipmap.img_text_color);
        imgTypeface.setImageResource(R.mipmap.img_text_font);
        imgSetting.setImageResource(R.mipmap.img_text_adjust);
    }

    /**
     * The layout is attached to this view, so its buttons can be found with findViewById later.
     */
    private void iniView(){
        ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_anim_text_bottom,this,true);

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The frame's own listener is set too, and the icon lookups below must happen here, before
        // the tab lambdas use those fields.
        super.setOnClickListener(l);

        findViewById(R.id.bottom_key).setOnClickListener(view -> l.onClick(view));
        findViewById(R.id.bottom_back).setOnClickListener(view -> l.onClick(view));
        imageKey=findViewById(R.id.image_key);
        imgAnim=findViewById(R.id.img_anim);
        imgColor=findViewById(R.id.image_color);
        imgTypeface=findViewById(R.id.image_typeface);
        imgSetting=findViewById(R.id.image_setting);
        findViewById(R.id.bottom_anim).setOnClickListener(view -> {
            // The listener is called before the icons change, so at that moment the previous tab
            // still shows as selected.
            l.onClick(view);
            hideButtonSelects();
            imgAnim.setImageResource(R.mipmap.img_text_effect_select);
        });
        findViewById(R.id.bottom_color).setOnClickListener(view -> {
            l.onClick(view);
            hideButtonSelects();
            imgColor.setImageResource(R.mipmap.img_text_color_select);
        });
        findViewById(R.id.bottom_typeface).setOnClickListener(view -> {
            l.onClick(view);
            hideButtonSelects();
            imgTypeface.setImageResource(R.mipmap.img_text_font_select);
        });
        findViewById(R.id.bottom_setting).setOnClickListener(view -> {
            l.onClick(view);
            hideButtonSelects();
            imgSetting.setImageResource(R.mipmap.img_text_adjust_select);
        });
    }

    /**
     * Used when the view is inflated from XML; it inflates the same toolbar layout as the
     * code-only constructor.
     */
    public AnimTextBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
}
