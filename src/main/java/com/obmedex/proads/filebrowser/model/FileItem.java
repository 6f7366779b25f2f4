/*
 * Holds one entry of the file browser: the File itself plus display data set by whoever builds the
 * list. That data is an icon resource, a display name, a highlight flag and an optional free/total
 * space text. FileAdapter filters and builds sections on the File's own name but displays
 * getName(). setSpaceVisible(true) fills the space text from the file's usable and total space by
 * way of formatSize.
 */
package com.obmedex.proads.filebrowser.model;

import android.util.Log;

import java.io.File;
import java.math.BigInteger;

public class FileItem  {
    private int iconResId;
    private File file;
    private String name;
    private boolean highlighted=false;
    /**
     * Empty by default, so a row shows no space text until setSpaceVisible(true) runs.
     */
    private String spaceInfo="";
    private boolean spaceVisible=false;


    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getSpaceInfo() {
        return spaceInfo;
    }


    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setSpaceInfo(String modified) {
        spaceInfo = modified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpaceVisible(boolean visibility){
    	Log.e("TAG"," file.getAbsoluteFile().getUsableSpace()="+file.getAbsoluteFile().getUsableSpace()+" getTotalSpace="+file.getAbsoluteFile().getTotalSpace());
    	spaceVisible=visibility;
        // Passing false only records the flag, and any text from an earlier true call remains.
        // With true the text is usable space over total space, for example "12.3 GB/58.9 GB".
        if(spaceVisible) {
        	setSpaceInfo(formatSize(BigInteger.valueOf( file.getAbsoluteFile().getUsableSpace()))+"/"+formatSize(BigInteger.valueOf( file.getAbsoluteFile().getTotalSpace())));
        }
    }
    

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Picks the largest unit whose quotient is at least 1. The digit after the point is the
     * remainder in tenths of the unit, rounded down: 1610612736 bytes gives 1 GB with remainder
     * 536870912, shown as "1.5 GB". Below 1024, the raw count is shown followed by "bytes".
     */
    public String formatSize(BigInteger size) {
		String hrSize = null;
		BigInteger b = new BigInteger("1152921504606800000");
		BigInteger p = new BigInteger("1125899906842600");
		BigInteger t = new BigInteger("1099511627776");
		BigInteger g = new BigInteger("1073741824");
		BigInteger m = new BigInteger("1048576");
		BigInteger k = new BigInteger("1024");
		// Each branch tests whether integer division by the unit gives at least 1, from the
		// largest unit down. For 1536 bytes every branch fails until KB, which gives 1 plus tenths
		// of 512*10/1024 = 5, so "1.5 KB".
		if (size.divide(b).compareTo(new BigInteger("0")) > 0) {
			hrSize = size.divide(b) + shortSuffix(String.valueOf(size.remainder(b).multiply(BigInteger.TEN).divide(b)))
					+ " EB";
		} else if (size.divide(p).compareTo(new BigInteger("0")) > 0) {
			hrSize = size.divide(p) + shortSuffix(String.valueOf(size.remainder(p).multiply(BigInteger.TEN).divide(p)))
					+ " PB";
		} else if (size.divide(t).compareTo(new BigInteger("0")) > 0) {
			hrSize = size.divide(t) + shortSuffix(String.valueOf(size.remainder(t).multiply(BigInteger.TEN).divide(t)))
					+ " TB";
		} else if (size.divide(g).compareTo(new BigInteger("0")) > 0) {
			hrSize = size.divide(g) + shortSuffix(String.valueOf(size.remainder(g).multiply(BigInteger.TEN).divide(g)))
					+ " GB";
		} else if (size.divide(m).compareTo(new BigInteger("0")) > 0) {
			hrSize = size.divide(m) + shortSuffix(String.valueOf(size.remainder(m).multiply(BigInteger.TEN).divide(m)))
					+ " MB";
		} else if (size.divide(k).compareTo(new BigInteger("0")) > 0) {
			hrSize = size.divide(k) + shortSuffix(String.valueOf(size.remainder(k).multiply(BigInteger.TEN).divide(k)))
					+ " KB";
		} else {
			// Below 1024 no decimal is added: 0 gives "0 bytes" and 1023 gives "1023 bytes".
			hrSize = size + " bytes";
		}
		return hrSize;
	}

    public String shortSuffix(String nums) {
		// The caller passes remainder*10/unit, which is below 10 because the remainder is smaller
		// than the unit. So a single digit arrives and this branch returns "." plus that digit,
		// with "5" giving ".5"; a longer string would be cut to two characters.
		if (nums.length() <= 2) {
			return "." + nums;
		}
		return "." + nums.substring(0, 2);
	}
}
