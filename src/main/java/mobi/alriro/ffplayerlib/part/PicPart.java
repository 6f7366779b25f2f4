/*
 * Holds one still picture as a timed clip. The picture is loaded from its Uri, cropped to sizes
 * divisible by 16, written to YuvFileCache under a name taken from the Uri, and read back lazily
 * as YUV bytes. synPicPartState does the load-and-store and sets bmpName, which getYuvImage then
 * reads by. Rotation, flip and mirror are stored settings only. On restore from a memento, the
 * cached image is rebuilt from the Uri rather than from a stored name.
 */
package mobi.alriro.ffplayerlib.part;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import mobi.alriro.ffplayerlib.bitmap.BitmapLoader;
import mobi.alriro.ffplayerlib.bitmap.YuvFileCache;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.player.PlayerConfig;

import nobo.svideop.lib.sysutillib.DensityUtil;

public class PicPart implements ObjectOriginator {

	private String bmpName;
	private byte[] yuvImage;
	private int imageWidth;
	private int imageHeight;

	/**
	 * 1000 / 20 is integer division, giving 50 ms per frame, which is 20 frames per second.
	 */
	private double frameWaitTime = 1000 / 20; // 预设每帧显示时间
	private long lengthInTime;
	private float scale = 1f; // 宽高比

	private boolean flip;
	private boolean mirror;
	private int rotate = 0;

	private Uri uri;

	public PicPart(long lengthInTime) {
		this.lengthInTime = lengthInTime;

	}

	/**
	 * Picks a decode size from the screen width: a 720-pixel-wide screen gives 720 and a
	 * 1080-pixel-wide screen gives 800, since any width above 960 falls through every nested test
	 * to 800.
	 */
	public static int getImageQuality() {
		// 返回当前设备适合的图片质量
		int pixels = 640;
		if (DensityUtil.getScreenWidth(PlayerConfig.appContext) <= 960) {
			pixels = 720;
		} else if (DensityUtil.getScreenWidth(PlayerConfig.appContext) > 720) {
			pixels = DensityUtil.getScreenWidth(PlayerConfig.appContext) <= 640 ? 540
					: (DensityUtil.getScreenWidth(PlayerConfig.appContext) <= 540 ? 480
							: (DensityUtil.getScreenWidth(PlayerConfig.appContext) <= 540 ? 320
									: 800));
		}
		return pixels;
	}

	/**
	 * 返回Yuv数据所在的路径
	 * 
	 * @return
	 */
	public String getBmpName() {
		return bmpName;
	}

	public int getFrameLength() {
		// Turns the duration into a frame count at 50 ms per frame, rounding to nearest: 3000 ms
		// gives 60 frames, and 1020 ms gives 20.4, which rounds to 20.
		return (int) Math.round(lengthInTime / frameWaitTime);
	}

	public int getImageHeight() {
		return imageHeight;
	}

	/**
	 * 返回图片宽度
	 * 
	 * @return
	 */
	public int getImageWidth() {
		return imageWidth;
	}

	public long getLengthInTime() {
		return lengthInTime;
	}

	public float getPicScale() {
		return scale;
	}

	public int getRotate() {
		return rotate;
	}

	public Uri getUri() {
		return uri;
	}

	/**
	 * 同步获取Yuv数据
	 * 
	 * @return
	 */
	public synchronized byte[] getYuvImage() {
		// Loads on the first call after construction or release(). The cache fills the Point with
		// the stored size, which replaces imageWidth and imageHeight. The method is synchronized
		// so that two threads do not both load the file.
		if (yuvImage == null) {
			Point p = new Point();
			yuvImage = YuvFileCache.loadYuv(bmpName, p);

			imageWidth = p.x;
			imageHeight = p.y;
		}
		return yuvImage;
	}

	/**
	 * 是否上下翻转
	 * 
	 * @return
	 */
	public boolean isFlip() {
		return flip;
	}

	/**
	 * 是否左右翻转
	 * 
	 * @return
	 */
	public boolean isMirror() {
		return mirror;
	}
	
	public void release() {
		// Drops only the in-memory bytes; the cached file stays, so the next getYuvImage reads it
		// again.
		yuvImage = null;
		Log.i("MyData", "  yuvImage release");
	}

	@Override
	public void restoreFromMemento(ObjectMemento memento) {

		// Other memento types are ignored. The name and aspect ratio are not read from the
		// memento; synPicPartState recomputes them from the Uri, and a memento without a Uri keeps
		// whatever Uri this part already had.
		if (memento instanceof PicPartMemento) {
			PicPartMemento memento2 = (PicPartMemento) memento;

			setLengthInTime(memento2.getLengthInTime());
			setRotate(memento2.getRotate());
			setMirror(memento2.isMirror());
			setFlip(memento2.isFlip());
			String u = memento2.getUri();
			if (u != null) {
				uri = Uri.parse(u);
			}
			synPicPartState();
		}

	}

	/**
	 * 设置yuv数据路径,同时设置宽高比例
	 * 
	 * @param bmpName
	 * @param scale
	 *            宽高比
	 */
	public void setBmpName(String bmpName, float scale) {
		this.bmpName = bmpName;
		this.scale = scale;
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	/**
	 * 设置图片宽度
	 * 
	 * @param imageWidth
	 */
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setLengthInTime(long lengthInTime) {
		this.lengthInTime = lengthInTime;
	}

	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}

	/**
	 * 旋转角度 0-360
	 * 
	 * @param rotate
	 */
	public void setRotate(int rotate) {
		// Applies a single correction: 450 becomes 90 and -90 becomes 270, while 720 stays 360.
		if (rotate >= 360) {
			rotate -= 360;
		}
		if (rotate < 0) {
			rotate += 360;
		}
		this.rotate = rotate;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public void setYuvImage(byte[] yuvImage) {
		this.yuvImage = yuvImage;
	}

	/**
	 * 同步PicPart的数据 看是否要重新计算yuv数据
	 */
	public synchronized void synPicPartState() {
		// Deletes the file cached under the current name before a new one is built from the Uri.
		YuvFileCache.deleteYuv(bmpName);
		int pixels = getImageQuality();
		Uri u = getUri();
		setUri(u);
		// The decoded size comes from getImageQuality, so the screen width bounds the picture that
		// gets cached.
		Bitmap bmp = BitmapLoader.loadOrientedBitmap(PlayerConfig.appContext, u, pixels);
        
		if (bmp != null) {
			if (bmp.getWidth() > 0 && bmp.getHeight() > 0) {
				Bitmap bmp2 = null;
				int tw = bmp.getWidth();
				int th = bmp.getHeight();
				// 宽高向下取整为16的倍数
				if (tw % 16 > 0) {
					// The result is always smaller than the original: 1000 gives 62 * 16,
					// so 992. A side under 16 pixels gives 0, and the check below then skips it.
					tw = (tw / 16) * 16;
				}
				// Height is cropped the same way as width: 750 gives 736.
				if (th % 16 > 0) {
					th = (th / 16) * 16;
				}
				if (th > 0 && tw > 0) {
					// Drawing the source at 0,0 onto the smaller RGB_565 bitmap crops the extra
					// right and bottom pixels instead of scaling them.
					bmp2 = Bitmap.createBitmap(tw, th,
							Bitmap.Config.RGB_565);
					Canvas c2 = new Canvas(bmp2);
					c2.drawBitmap(bmp, 0, 0, null);
					if (!bmp.isRecycled()) {
						bmp.recycle();
					}
					String bName = null;
					String ab = u.toString();
					if (ab != null && ab.length() > 1) {
						int i = ab.lastIndexOf("/");
						if (i < 0) {
							i = 0;
						}
						bName = ab.substring(i, ab.length());
					} else {
						bName = String.valueOf(bmp2.hashCode());
					}
					YuvFileCache.saveYuv(bName,bmp2);
					setImageWidth(bmp2.getWidth());
					setImageHeight(bmp2.getHeight());
					// The aspect ratio uses the cropped size; for example, 992 by 736 gives about
					// 1.348.
					setBmpName(bName, (float) bmp2.getWidth()/ bmp2.getHeight());
					if (!bmp2.isRecycled()) {
						bmp2.recycle();
					}
					
					// Clears any stale bytes so that the next getYuvImage loads the file just
					// saved.
					release();
				}
			}
			// Reached on every path, including a bitmap with a zero side or one too small to crop,
			// so the decoded bitmap is recycled in all cases.
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	@Override
	public PicPart clone() {
		// Copies the settings and the cache name but not the YUV bytes or pixel size; the copy
		// loads the same cached file on its first getYuvImage.
		PicPart n = new PicPart(lengthInTime);
		n.setUri(uri);
		n.setBmpName(bmpName, scale);
		n.setMirror(mirror);
		n.setFlip(flip);
		n.setRotate(rotate);
		return n;
	}

	@Override
	public PicPartMemento createMemento() {
		PicPartMemento m = new PicPartMemento();
		m.setBmpName(bmpName);
		m.setLengthInTime(lengthInTime);
		m.setFrameWaitTime(frameWaitTime);
		m.setScale(scale);
		m.setRotate(rotate);
		m.setMirror(mirror);
		m.setFlip(flip);
		if (uri != null) {
			m.setUri(uri.toString());
		}
		return m;
	}

	@Override
	public long getOriginatorMark() {
		// Returns 0 for every instance, unlike VideoPart, which returns its creation time.
		return 0;
	}

}
