/*
 * Builds the sticker list for the DIY sticker type by scanning a diySticker folder on external
 * storage, turning each non-empty file into an ImgStickerRes and sorting the list newest first by
 * a time parsed from the file name. The list then answers the WBManager calls by index or name.
 * addRes can put an entry from StickerSwap at its front, and removeRes can drop an entry and
 * delete its file.
 */
package com.pribelio.starglitch.vlogstar.vidvlog.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.pribelio.starglitch.vlogstar.vidvlog.type.StickerTypeEnum;
import com.pribelio.starglitch.vlogstar.vidvlog.utils.StickerSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DensityUtil;

public class DiyStickerAssetsManager implements WBManager {
    private Context mContext;
    private List<ImgStickerRes> resList;

    /**
     * For a null type the constructor returns before the list is created. Any other type gets an
     * empty list, and only DIY fills it from disk.
     */
    public DiyStickerAssetsManager(Context context, StickerTypeEnum type) {
        mContext = context;
        if (type == null) {
            return;
        }
        resList = new ArrayList<>();
        if (type == StickerTypeEnum.DIY) {
            initListFromNative();
        }
    }

    private void initListFromNative() {
        String dir = PlayerConfig.cacheDir;
        // The path is the external storage root, then the configured cache directory name, then
        // diySticker, joined with slashes. If that is not a directory, the list stays empty.
        String dirName = Environment.getExternalStorageDirectory().getPath() + "/" + dir + "/diySticker";
        File fileList = new File(dirName);
        if (fileList.isDirectory()) {
            File[] files = fileList.listFiles();
            if (files == null) {
                return;
            }
            // Each sticker is shown at half the screen width, rounded: a 1080 pixel screen gives
            // 540.
            int width = Math.round(DensityUtil.getScreenWidth(mContext) * 0.5f);
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Zero-length files are deleted from disk and left out of the list.
                if (file == null || file.length() == 0) {
                    file.delete();
                    continue;
                }
                String filePath = file.getAbsolutePath();
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                long time;
                try {
                    // The add time is the text between the first underscore and the first dot of
                    // the name: sticker_1500.png gives 1500, and with no underscore 1500.png also
                    // gives 1500. A missing dot or non-numeric text throws, and the current time
                    // is used instead.
                    time = Long.valueOf(fileName.substring(fileName.indexOf("_") + 1, fileName.indexOf(".")));
                } catch (Exception e) {
                    time = System.currentTimeMillis();
                }
                ImgStickerRes imgStickerRes = new ImgStickerRes();
                imgStickerRes.setContext(mContext);
                imgStickerRes.setName(fileName);
                imgStickerRes.setImageType(WBRes.LocationType.CACHE);
                imgStickerRes.setIconType(WBRes.LocationType.CACHE);
                imgStickerRes.setImageFileName(filePath);
                imgStickerRes.setIconFileName(filePath);
                imgStickerRes.setGroupName("diySticker");
                imgStickerRes.setShowWidth(width);
                imgStickerRes.setAddTime(time);
                resList.add(imgStickerRes);
            }
            // Sorting only runs with two or more entries; a failure is printed and not rethrown.
            if (resList.size() > 1) {
                SortComparator sortComparator = new SortComparator();
                try {
                    Collections.sort(resList, sortComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        Log.i("DiyStickerAssetsManager", "initData: " + resList.size());
    }

    public void addRes() {
        // Only the first entry of StickerSwap.resList is taken, and it goes to index 0, the slot
        // the newest-first sort gives the latest time. A null or empty shared list, or a null
        // first entry, adds nothing.
        if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
            ImgStickerRes imgStickerRes = StickerSwap.resList.get(0);
            if (imgStickerRes != null) {
                resList.add(0, imgStickerRes);
            }
        }
    }

    @Override
    public int getCount() {
        Log.i("DiyStickerAssetsManager", "getCount: " + resList.size());
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String s) {

        // Linear search for the first entry whose name equals s exactly; null when none matches.
        for (int i = 0; i < resList.size(); i++) {
            if (resList.get(i).getName().compareTo(s) == 0) {
                return resList.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    /**
     * 移除Res
     *
     * @param index res下标
     */
    public void removeRes(int index) {
        // Indices at or past the size are ignored. The media scanner broadcast for the file's URI
        // is sent even when the file did not exist, and the entry leaves the list last.
        if (index < resList.size()) {
            WBImageRes wbImageRes = (WBImageRes) resList.get(index);
            File imageFile = new File(wbImageRes.getImageFileName());
            if (imageFile.exists()) {
                imageFile.delete();
            }
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            Uri uri = Uri.fromFile(imageFile);
            intent.setData(uri);
            mContext.sendBroadcast(intent);
            resList.remove(index);
        }
    }

    /**
     * Orders by add time descending: times 200 and 100 put 200 first. Equal times return 0, so the
     * stable Collections.sort keeps their scan order.
     */
    private class SortComparator implements Comparator<ImgStickerRes> {
        @Override
        public int compare(ImgStickerRes obj1, ImgStickerRes obj2) {
            long time1 = obj1.getAddTime();
            long time2 = obj2.getAddTime();
            //降序排序
            if (time1 > time2) {
                return -1;
            } else if (time1 < time2) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
