/*
 * Text settings panel with two tabs, alignment and shadow, each showing its own content frame and
 * swapping selection state, label colors and icons. Three alignment images act as a radio group
 * through showTextAlignButton and report a TextDrawer.TEXTALIGN to the SettingListener. The
 * ShadowSeekBar reports a position from 0 to 9, which is mapped to a TextDrawer.SHADOWALIGN value.
 * iniSettingState runs the reverse mapping to bring the controls in line with a sticker. Every
 * callback is skipped while no listener is set.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.widgets.ShadowSeekBar;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class SettingView extends FrameLayout {
	
	private ShadowSeekBar bar;
	private ImageView imgLeft;
	private ImageView imgCenter;
	private ImageView imgRight;
	private View btnAlignment;
	private View btnShadow;
	private ImageView imgAlignment;
	private ImageView imgShadow;
	private FrameLayout fl_alignment;
	private FrameLayout fl_shadow;
	/**
	 * Receives alignment and shadow choices; may be null, in which case the controls still update
	 * but nothing is reported.
	 */
	private SettingListener listener;
	private Handler handler = new Handler();
	private TextView txt_setting_alignment;
	private TextView txt_setting_shadow;

	public SettingView(Context context) {
		super(context);
		iniView();
	}


	public interface SettingListener {
		void onTextAlign(TextDrawer.TEXTALIGN align);

		void onShadowAlign(TextDrawer.SHADOWALIGN align);
	}

	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's children become children of this FrameLayout and
		// the findViewById calls below can reach them.
		inflater.inflate(R.layout.view_text_setting, this, true);

		btnAlignment = findViewById(R.id.btn_setting_alignment);
		btnShadow = findViewById(R.id.btn_setting_shadow);

		imgAlignment = findViewById(R.id.img_setting_alignment);
		imgShadow = findViewById(R.id.img_setting_shadow);
		imgAlignment.setImageResource(R.mipmap.img_text_aliignment);
		imgShadow.setImageResource(R.mipmap.img_text_shadowcolor_not);



		bar = findViewById(R.id.shadow_seek_bar);
		fl_alignment = findViewById(R.id.fl_alignment);
		fl_shadow = findViewById(R.id.fl_shadow);

		imgLeft = findViewById(R.id.alignment_left_img);
		imgCenter = findViewById(R.id.alignment_centre_img);
		imgRight = findViewById(R.id.alignment_right_img);

		txt_setting_alignment = findViewById(R.id.txt_setting_alignment);
		txt_setting_shadow = findViewById(R.id.txt_setting_shadow);

		// When DensityUtil reports a screen width under 540, the tab labels are hidden and only
		// the icons remain.
		int screenWidth = DensityUtil.getScreenWidth(getContext());
		if(screenWidth<540){
			txt_setting_alignment.setVisibility(View.GONE);
			txt_setting_shadow.setVisibility(View.GONE);
		}

		// Shadow tab: shows the shadow frame, hides the alignment frame and moves selection, label
		// colors and icons to this tab; the alignment tab handler below is its exact mirror.
		btnShadow.setOnClickListener(v -> {
			fl_shadow.setVisibility(View.VISIBLE);
			fl_alignment.setVisibility(View.GONE);
			btnAlignment.setSelected(false);
			btnShadow.setSelected(true);
			txt_setting_alignment.setTextColor(Color.parseColor("#FF999999"));
			txt_setting_shadow.setTextColor(Color.parseColor("#FFeeeeee"));


			imgAlignment.setImageResource(R.mipmap.img_text_aliignment_not);
			imgShadow.setImageResource(R.mipmap.img_text_shadowcolor);
		});

		btnAlignment.setOnClickListener(v -> {
			fl_shadow.setVisibility(View.GONE);
			fl_alignment.setVisibility(View.VISIBLE);
			btnAlignment.setSelected(true);
			btnShadow.setSelected(false);

			txt_setting_alignment.setTextColor(Color.parseColor("#FFeeeeee"));
			txt_setting_shadow.setTextColor(Color.parseColor("#FF999999"));

			imgAlignment.setImageResource(R.mipmap.img_text_aliignment);
			imgShadow.setImageResource(R.mipmap.img_text_shadowcolor_not);
		});


		// The selection is updated before the listener check, so the button state changes even
		// when nothing is listening.
		imgLeft.setOnClickListener((v) -> {
			showTextAlignButton(imgLeft);
			if (listener != null) {
				listener.onTextAlign(TextDrawer.TEXTALIGN.LEFT);
			}
		});

		imgRight.setOnClickListener((v) -> {
			showTextAlignButton(imgRight);
			if (listener != null) {
				listener.onTextAlign(TextDrawer.TEXTALIGN.RIGHT);
			}
		});

		imgCenter.setOnClickListener((v) -> {
			showTextAlignButton(imgCenter);
			if (listener != null) {
				listener.onTextAlign(TextDrawer.TEXTALIGN.CENTER);
			}
		});

		// Initial state selects the alignment tab and left alignment, matching the icons set
		// above; which frame starts visible comes from the layout.
		btnAlignment.setSelected(true);
		imgLeft.setSelected(true);

		// The seek bar position is an index from 0 to 9 whose order must match the switch in
		// iniSettingState; any other position sends nothing.
		bar.setListener(position -> {
			if (listener == null) {
				return;
			}
			switch (position) {
			case 0:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.NONE);
				break;
			case 1:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.CENTER);
				break;
			case 2:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.TOP);
				break;
			case 3:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT_TOP);
				break;
			case 4:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT);
				break;
			case 5:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
				break;
			case 6:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.BOTTOM);
				break;
			case 7:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT_BOTTOM);
				break;
			case 8:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT);
				break;
			case 9:
				listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT_TOP);
				break;
			}
		});

	}

	/**
	 * Clears all three alignment images and then selects the given one, so exactly one is selected
	 * afterwards.
	 */
	private void showTextAlignButton(View view) {
		imgLeft.setSelected(false);
		imgCenter.setSelected(false);
		imgRight.setSelected(false);
		view.setSelected(true);
	}

	/**
	 * Sets the controls from the sticker's current values; if the text alignment matches none of
	 * the three cases, the previous selection stays.
	 */
	public void iniSettingState(AnimTextSticker stk) {
		switch (stk.getTextAlign()) {
		case LEFT:
			showTextAlignButton(imgLeft);
			break;
		case RIGHT:
			showTextAlignButton(imgRight);
			break;
		case CENTER:
			showTextAlignButton(imgCenter);
			break;
		}
		// Stays 0, the NONE position, when the shadow alignment matches no case below.
		int pos = 0;
		switch (stk.getShadowAlign()) {
		case NONE:
			pos = 0;
			break;
		case CENTER:
			pos = 1;
			break;
		case TOP:
			pos = 2;
			break;
		case RIGHT_TOP:
			pos = 3;
			break;
		case RIGHT:
			pos = 4;
			break;
		case RIGHT_BOTTOM:
			pos = 5;
			break;
		case BOTTOM:
			pos = 6;
			break;
		case LEFT_BOTTOM:
			pos = 7;
			break;
		case LEFT:
			pos = 8;
			break;
		case LEFT_TOP:
			pos = 9;
			break;
		}
		// This index must use the same order as the bar listener's switch, or reopening the panel
		// would show a different shadow than the sticker has.
		bar.setNowPosition(pos);
	}
	public void loadImage(){
		bar.loadImage();
	}

	/**
	 * Passing null turns off all callbacks.
	 */
	public void setListener(SettingListener listener) {
		this.listener = listener;
	}
}
