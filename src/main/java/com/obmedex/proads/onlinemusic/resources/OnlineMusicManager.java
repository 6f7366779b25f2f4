/*
 * Builds a list of locally saved online tracks by scanning the onlineMusic folder under the player
 * cache directory on external storage and reading each file's duration and artist with
 * MediaMetadataRetriever. The scan runs once, inside the lazily created single instance. After
 * that the list changes only through addListdata and deletListdata, and WBManager callers read it
 * by index.
 */
package com.obmedex.proads.onlinemusic.resources;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.obmedex.proads.onlinemusic.utils.OnlineMusicSwap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerConfig;
import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class OnlineMusicManager implements WBManager {

    private List<MusicRes> resList ;

    private static OnlineMusicManager manager;


    private OnlineMusicManager() {
        resList  = new ArrayList<>();

        // One retriever is reused for every file and released on each exit path of the
        // constructor.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        String musicName = PlayerConfig.cacheDir;
        String basePath = Environment.getExternalStorageDirectory().getPath()+"/" + musicName+"/onlineMusic";
        File musicDir = new File(basePath);
        if(musicDir.isDirectory()){
            File[] musicFiles = musicDir.listFiles();
            // listFiles returns null when the folder cannot be read, and the scan then ends with
            // an empty list.
            if(musicFiles == null) {
                releaseRetriever(mmr);
                return;
            }
            for(int j = 0;j<musicFiles.length;j++){
                File musicFile = musicFiles[j];
                // Zero-length files are deleted rather than listed.
                if(musicFile!=null&&musicFile.length()!=0){
                    String path = musicFile.getAbsolutePath();
                    // The display name is the file name with its extension, for example song.mp3.
                    String name= path.substring(path.lastIndexOf("/") + 1);
                    // Files the retriever rejects, or that report no duration, are skipped but
                    // kept on disk.
                    try {
                        mmr.setDataSource(path);
                    } catch (RuntimeException e) {
                        continue;
                    }
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String auther = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    if (duration == null) {
                        continue;
                    }

                    if (auther!=null){
                        // Duration text is parsed as a long in milliseconds, as
                        // MediaMetadataRetriever reports it, and a missing artist becomes unknown.
                        resList.add(initItem(name, auther,path,Long.parseLong(duration)));

                    }else {
                        resList.add(initItem(name, "unknown",path,Long.parseLong(duration)));
                    }

                }else {
                    musicFile.delete();
                }

            }

        }
        releaseRetriever(mmr);
    }

    /**
     * Exceptions from release are swallowed so cleanup cannot abort construction.
     */
    private static void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Not synchronized; the folder is scanned only on the first call.
     */
    public static OnlineMusicManager getInstance() {
        if (manager == null)
            manager = new OnlineMusicManager();
        return manager;
    }

    private MusicRes initItem(String name, String auther, String musicNativePath, long musicTotalTime) {


        MusicRes musicRes = new MusicRes();

        musicRes.setMusicName(name);
        musicRes.setMusicAuthor(auther);
        musicRes.setMusicNativePath(musicNativePath);
        musicRes.setMusicTotalTime(musicTotalTime);
        return musicRes;
    }

    /**
     * Appends only the first entry of OnlineMusicSwap.resList, and only when that list is
     * non-empty and the entry is non-null.
     */
    public void  addListdata(){

            List<MusicRes> list = OnlineMusicSwap.resList;
            if (list!=null && list.size()>0){
                MusicRes musicRes=OnlineMusicSwap.resList.get(0);
                if (musicRes!=null){
                    resList.add(musicRes);

                }
            }


    }

    /**
     * Positions at or past the end are ignored instead of throwing.
     */
    public void deletListdata(int postion){
        if(postion<resList.size()){
            resList.remove(postion);
        }
    }
    @Override
    public int getCount() {
            return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    public List<MusicRes> getResList() {
        return resList;
    }

    @Override
    public WBRes getRes(String uuid) {
        return null;
    }

    @Override
    public boolean isRes(String path) {
        return false;
    }
}
