/*
 * Shows a dialog offering the icons of one resource and of the other resources that share its
 * buy-material value, under a headline that counts them, with two buttons that forward to a
 * WatchAdinterface listener. The constructor only stores the resource; onCreate calls initLayout,
 * which finds the manager holding the resource, gathers the matching entries, hands them to
 * iniIcons and formats the headline. Each icon ImageView that iniIcons adds is kept in
 * imageViewList until the wrapper installed by setOnDismissListener passes it to
 * BitmapUtil.recycleImageView and clears the list.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.starglitch.vlogstar.vidvlog.R;
import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.EffectItemMananger;
import com.pribelio.starglitch.vlogstar.vidvlog.resources.TransManager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class WatchAdDialog extends Dialog {
	private Context context;
	private WBRes wbRes;
	private TextView topText;
	private List<ImageView> imageViewList;

	public WatchAdDialog(Context context, int theme, WBRes wbRes) {
		super(context, theme);
		this.wbRes=wbRes;
		this.context=context;
		this.wbRes=wbRes;
		imageViewList=new ArrayList<>();
	}

	/**
	 * Adds at most three square icons, 58dp each and centred, to layout_icons, then one extra "and
	 * more" tile when the list holds more than three. For example, five entries give three icons
	 * plus the tile, while exactly three give three icons and no tile. Only the real icons are
	 * stored in imageViewList; the tile shows a bundled image and is not tracked.
	 */
	private void iniIcons(List<WBRes> wbResList){

		int len= DensityUtil.dip2px(getContext(),58f);
		LinearLayout iconLayout=findViewById(R.id.layout_icons);

		int size=wbResList.size();
		if(size>3){
			size=3;
		}
		for(int i=0;i<size;i++){
			WBRes wbRes=wbResList.get(i);
			View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_watch_ad_icon, null, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(len, len);
			params.gravity= Gravity.CENTER;
			ImageView imageView=view.findViewById(R.id.image_watermark_cancel);
			imageView.setImageBitmap(wbRes.getIconBitmap());

			imageViewList.add(imageView);
			iconLayout.addView(view,params);

		}
		if(wbResList.size()>3) {
			View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_watch_ad_icon, null, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(len, len);
			params.gravity = Gravity.CENTER;
			ImageView imageView = view.findViewById(R.id.image_watermark_cancel);
			// The tile reuses the icon layout, so its img_seen_icon overlay is hidden to leave
			// only the "and more" image.
			View view_ad=view.findViewById(R.id.img_seen_icon);
			view_ad.setVisibility(View.GONE);
			imageView.setImageResource(R.mipmap.img_videoad_andmore);
			iconLayout.addView(view,params);
		}

	}
	@SuppressLint("StringFormatInvalid")
	private void initLayout() {
		// setContentView must come first, because every findViewById below looks in this layout.
		setContentView(R.layout.dialog_watch_ad);
		topText=findViewById(R.id.top_text);
		findViewById(R.id.txt_cancel_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Neither button dismisses the dialog here; closing it is left to the listener,
				// and a click with no listener set does nothing.
				if(watchAdlister!=null){
					watchAdlister.onClickWatchAd();
				}
			}
		});

		findViewById(R.id.txt_cancel_break).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(watchAdlister!=null){
					watchAdlister.onClickCancelAd();
				}
			}
		});

		topText.setTypeface(VideoApplication.DialogFont);
		((TextView)findViewById(R.id.txt_cancel_agree)).setTypeface(VideoApplication.DialogFont);
		((TextView)findViewById(R.id.txt_cancel_break)).setTypeface(VideoApplication.DialogFont);

		List<WBRes> wbResList=new ArrayList<>();

		// TransManager is checked last, so it wins if both managers contain the resource. If
		// neither does, the list stays empty, no icons are added and the headline keeps its layout
		// text.
		WBManager resourceManager=null;
		EffectItemMananger effectItemMananger=EffectItemMananger.getInstance(context);
		if(effectItemMananger.contains(wbRes)){
			resourceManager=effectItemMananger;
		}
		TransManager transManager=TransManager.getInstance(context);
		if(transManager.contains(wbRes)){
			resourceManager=transManager;
		}

		if(resourceManager!=null){
			wbResList.add(wbRes);

			// The chosen resource goes first, then every other entry with the same getBuyMaterial
			// value; the != identity test skips the chosen one itself so it is not listed twice.
			for(int i=0;i<resourceManager.getCount();i++){
				WBRes wbRes=resourceManager.getRes(i);
				if(wbRes!=this.wbRes&&wbRes.getBuyMaterial()==this.wbRes.getBuyMaterial()){
					wbResList.add(wbRes);
				}
			}
			iniIcons(wbResList);
			// The count includes the chosen resource and is not capped, so one resource plus four
			// matches puts 5 in the headline while only three icons and the tile are shown.
			int size=wbResList.size();

			if(resourceManager instanceof TransManager){
				topText.setText(String.format(context.getString(R.string.get_transition),size));
			}
			else if(resourceManager instanceof EffectItemMananger){
				topText.setText(String.format(context.getString(R.string.get_material),size));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
	}

	@Override
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		// The caller's listener runs first, then the tracked icons are released and the list
		// emptied. This cleanup is part of the wrapper, so it happens only if setOnDismissListener
		// has been called.
		super.setOnDismissListener(di -> {
			if(listener!=null){
				listener.onDismiss(di);
			}
			for(ImageView imageView:imageViewList){
				BitmapUtil.recycleImageView(imageView);
			}
			imageViewList.clear();
		});
	}
	private WatchAdinterface watchAdlister;
	public void setWatchAdlister(WatchAdinterface watchAdlister){
		this.watchAdlister=watchAdlister;
	}

	/**
	 * Callbacks for the two buttons: the agree button calls onClickWatchAd and the break button
	 * calls onClickCancelAd.
	 */
	public interface WatchAdinterface{
		void onClickWatchAd();
		void onClickCancelAd();
	}
}
