/*
 * Hint overlay that shows a long-press illustration with explanatory text, inflated from a layout.
 * It opens with the sticker hint, and setTextHint replaces both the text and the image with the
 * text-editing variant. Images come from assets, with a different load argument on lower-tier
 * devices according to the VideoApplication flags. release hands the image view to BitmapUtil for
 * recycling once the hint is no longer needed.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

public class StickerLongTouchWarnView  extends FrameLayout {
    private TextView tvHint1;
    private ImageView image;
    private TextView tvHint2;

    public StickerLongTouchWarnView(Context context ) {
        super(context);
        iniView();

    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_sticker_long_touch_warn, this, true);
        image = findViewById(R.id.image);
        tvHint1 = findViewById(R.id.text_view_1);
        tvHint2 = findViewById(R.id.text_view_2);

        Bitmap m_infoBitmap ;
        // Low-tier devices pass 4 and medium ones pass 2, and all others use the two-argument
        // call; the low check comes first, so it wins if both flags are set.
        if (VideoApplication.isLowPhone) {
            m_infoBitmap= BitmapUtil.getImageFromAssets(getResources(), "home/long_touch.webp",4);
        } else if (VideoApplication.isMediumPhone) {
            m_infoBitmap= BitmapUtil.getImageFromAssets(getResources(), "home/long_touch.webp",2);
        } else {
            m_infoBitmap= BitmapUtil.getImageFromAssets(getResources(), "home/long_touch.webp");
        }
        // The two hint strings are joined with no separator.
        tvHint1.setText(getResources().getString(R.string.sticker_first_hint_1) + getResources().getString(R.string.sticker_first_hint_2));
        image.setImageBitmap(m_infoBitmap);


    }

    /**
     * Passes the ImageView to BitmapUtil.recycleImageView; call it when the overlay is removed.
     */
    public void release(){
        BitmapUtil.recycleImageView(image);
    }

    /**
     * Swaps the sticker hint for the text hint, choosing the image by the same device tiers as
     * iniView.
     */
    public void setTextHint(){
        tvHint1.setText(getResources().getString(R.string.text_first_hint_1) + getResources().getString(R.string.text_first_hint_2));
        Bitmap m_infoBitmap ;
        if (VideoApplication.isLowPhone) {
            m_infoBitmap= BitmapUtil.getImageFromAssets(getResources(), "home/long_touch_text.webp",4);
        } else if (VideoApplication.isMediumPhone) {
            m_infoBitmap= BitmapUtil.getImageFromAssets(getResources(), "home/long_touch_text.webp",2);
        } else {
            m_infoBitmap= BitmapUtil.getImageFromAssets(getResources(), "home/long_touch_text.webp");
        }
        image.setImageBitmap(m_infoBitmap);
    }


}
