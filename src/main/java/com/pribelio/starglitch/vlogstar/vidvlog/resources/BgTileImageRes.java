/*
 * Builds a square background by repeating an asset image across it, and saves and restores its
 * state through BgTileImageMemento, so restoreFromMemento accepts only mementos of that type.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.pribelio.starglitch.vlogstar.vidvlog.application.VideoApplication;
import com.pribelio.starglitch.vlogstar.vidvlog.mementos.BgTileImageMemento;

import mobi.alriro.ffplayerlib.bitmap.BitmapUtil;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

public class BgTileImageRes extends BgImageRes {

	@Override
	public Bitmap getLocalImageBitmap() {
		// Side of the square output: 800 px, or 600 on devices flagged as low-end.
		int width = 800;
		if(VideoApplication.isLowPhone){
			width = 600;
		}
		// The image is read from assets at full size whatever imageType says.
		Bitmap temp = BitmapUtil.getImageFromAssets(getResources(), imageFileName);
		Bitmap bitmap = Bitmap.createBitmap(width,width, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// If the asset is missing or recycled, the paint has no shader and drawPaint fills the
		// square with Paint's default opaque black.
		if(temp != null && !temp.isRecycled()) {
			BitmapShader bmShader = new BitmapShader(temp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			paint.setShader(bmShader);
		}
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPaint(paint);
		paint.setShader(null);
		if(temp != null && !temp.isRecycled()){
			// The tiles are already drawn into bitmap, so the decoded source can be freed, and
			// only the returned bitmap remains.
			temp.recycle();
			temp = null;
		}
		return bitmap;
	}

	@Override
	public ObjectMemento createMemento() {
		BgTileImageMemento bim = new BgTileImageMemento();
		bim.setName(getName());
		bim.setFitType(getFitType());
		bim.setImageFileName(getImageFileName());
		bim.setImageType(getImageType());
		bim.setBgType(getBgType());
		bim.setShowName(getShowName());
		return bim;
	}

	@Override
	public void restoreFromMemento(ObjectMemento originatorMemento) {
		if (originatorMemento instanceof BgTileImageMemento) {
			BgTileImageMemento bim = (BgTileImageMemento) originatorMemento;
			setName(bim.getName());
			setImageType(bim.getImageType());
			setImageFileName(bim.getImageFileName());
			setBgType(bim.getBgType());
			setShowName(bim.getShowName());
		}
	}
}
