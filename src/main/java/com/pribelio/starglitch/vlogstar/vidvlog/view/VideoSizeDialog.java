/*
 * A dialog for choosing an output aspect ratio from five options: original size, 1:1, 4:5, 16:9
 * and 9:16. onCreate builds the layout and fills five parallel lists (labels, icons, clickable
 * rows, selected icons, unselected icons) in that same option order, so index i means the same
 * option in each list. Tapping a row runs onClick, which stores the choice in select and restyles
 * every row. Cancel dismisses the dialog, while confirm does only what the listener passed to
 * setOnConfirmClikListener does; that listener reads the result through getSelect.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class VideoSizeDialog extends Dialog implements View.OnClickListener{

	private Button btnCancel, btnConfrim;

	/**
	 * "0" means original size. The other choices hold the ratio as String.valueOf text: "1.0",
	 * "0.8", "1.7777778" or "0.5625".
	 */
	private String select = "0";

	private Context context;

	private List<LinearLayout> btnList;
	private List<TextView> tvList;
	private List<ImageView> imgList;

	private boolean isOneUnavailable;

	public VideoSizeDialog(Context context, int themeResId, boolean isOneUnavailable) {
		super(context, themeResId);
		this.context = context;
		this.isOneUnavailable = isOneUnavailable;
		tvList = new ArrayList<>();
		imgList = new ArrayList<>();
		btnList = new ArrayList<>();
	}

	private List<Integer> selectRes;
	private List<Integer> uncheckedRes;

	/**
	 * The content view is added at a fixed 350 by 215 dp, with 20 dp of padding on each side.
	 */
	private void initLayout() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_size, null);
		int padding = DensityUtil.dp2px(context, 20);
		view.setPadding(padding, 0, padding, 0);
		addContentView(view, new ViewGroup.LayoutParams(DensityUtil.dp2px(context, 350),
				DensityUtil.dp2px(context, 215)));

		TextView dialogMoreTitle = findViewById(R.id.tv_dialog_video_size);
		dialogMoreTitle.setTypeface(VideoApplication.TextFont);

		Button btnDesc = findViewById(R.id.btn_video_size_confirm);
		btnDesc.setTypeface(VideoApplication.TextFont);
		Button btnYes = findViewById(R.id.btn_video_size_cancel);
		btnYes.setTypeface(VideoApplication.TextFont);


		tvList.add((TextView) findViewById(R.id.tv_video_size_original_size));
		tvList.add((TextView) findViewById(R.id.tv_video_size_1b1));
		tvList.add((TextView) findViewById(R.id.tv_video_size_4b5));
		tvList.add((TextView) findViewById(R.id.tv_video_size_16b9));
		tvList.add((TextView) findViewById(R.id.tv_video_size_9b16));
		for(int i=0; i<tvList.size(); i++){
			tvList.get(i).setTypeface(VideoApplication.ThemeFont);
		}

		// This pass runs after the ThemeFont pass, so DialogFont is the typeface the option labels
		// keep.
		for (int i = 0; i < tvList.size(); i++) {
			tvList.get(i).setTypeface(VideoApplication.DialogFont);
		}

		imgList.add((ImageView) findViewById(R.id.img_video_size_original_size));
		imgList.add((ImageView) findViewById(R.id.img_video_size_1b1));
		imgList.add((ImageView) findViewById(R.id.img_video_size_4b5));
		imgList.add((ImageView) findViewById(R.id.img_video_size_16b9));
		imgList.add((ImageView) findViewById(R.id.img_video_size_9b16));

		btnList.add((LinearLayout) findViewById(R.id.btn_video_size_original_size));
		btnList.add((LinearLayout) findViewById(R.id.btn_video_size_1b1));
		btnList.add((LinearLayout) findViewById(R.id.btn_video_size_4b5));
		btnList.add((LinearLayout) findViewById(R.id.btn_video_size_16b9));
		btnList.add((LinearLayout) findViewById(R.id.btn_video_size_9b16));

		selectRes  = new ArrayList<>();
		selectRes.add(R.mipmap.img_size_original);
		selectRes.add(R.mipmap.img_size_ins_select);
		selectRes.add(R.mipmap.img_size_insl);
		selectRes.add(R.mipmap.img_size_youtobe);
		selectRes.add(R.mipmap.img_size_douyin);

		uncheckedRes = new ArrayList<>();
		uncheckedRes.add(R.mipmap.img_size_original_not);
		uncheckedRes.add(R.mipmap.img_size_ins);
		uncheckedRes.add(R.mipmap.img_size_insl_not);
		uncheckedRes.add(R.mipmap.img_size_youtobe_not);
		uncheckedRes.add(R.mipmap.img_size_douyin_not);

		btnCancel = findViewById(R.id.btn_video_size_cancel);
		btnConfrim = findViewById(R.id.btn_video_size_confirm);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		for (int i=0; i<btnList.size(); i++){
			btnList.get(i).setOnClickListener(this);
		}

		if(!isOneUnavailable){
			select = "0";
		}
		// Each time the layout is built, this marks original size as chosen and draws every other
		// row unselected.
		onClick(btnList.get(0));
	}

	public String getSelect() {
		return select;
	}

	@Override
	public void onClick(View view) {
		// When view is one of the rows, exactly that row is styled as selected. A view outside
		// btnList leaves select unchanged and turns every row grey.
		for (int i=0; i<btnList.size(); i++){
			if(view == btnList.get(i)){
				if(i == 0){
					select = "0";
				} else if(i == 1){
					select = String.valueOf(1.0f);
				} else if(i == 2){
					select = String.valueOf(0.8f);
				} else if(i == 3){
					select = String.valueOf(16/9f);
				} else if(i == 4){
					select = String.valueOf(9/16f);
				}
				tvList.get(i).setTextColor(context.getResources().getColor(R.color.video_size_tv_select));
				imgList.get(i).setImageResource(selectRes.get(i));
			} else {
				tvList.get(i).setTextColor(0xFF999999);
				imgList.get(i).setImageResource(uncheckedRes.get(i));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	/**
	 * btnConfrim is assigned only in initLayout, which runs from onCreate. This must therefore be
	 * called after the dialog has been created, for example after show, or it throws
	 * NullPointerException.
	 */
	public void setOnConfirmClikListener(View.OnClickListener l) {
		btnConfrim.setOnClickListener(l);
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		// The wrapper always reaches the superclass, so passing null installs a listener that does
		// nothing rather than clearing the slot.
		super.setOnDismissListener(di -> {
			if (listener != null) {
				listener.onDismiss(di);
			}
		});
	}
}
