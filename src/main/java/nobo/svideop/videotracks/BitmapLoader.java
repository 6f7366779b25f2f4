/*
 * Caches video thumbnails keyed by video path and a 5-second slot, and decodes their bitmaps on a
 * two-thread pool. Callers register a FrameEntry with addIfAbsent, pass it to loadBitmap with a
 * source, and find it later with findByPathAndTime or getByPath; a LoadTask fills in the bitmap
 * and fires the shared listener. retainOnly trims the cache and returns dropped bitmaps to
 * BitmapPool, and release ends the pool and clears the singleton, so the next getInstance builds a
 * fresh loader.
 */
package nobo.svideop.videotracks;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 维护视频文件和时间戳对应的Bitmap
 * Bitmap在后台线程池中加载
 * */
public class BitmapLoader {

    /**
     * An entry is identified by path plus slot; equals ignores the bitmap, which stays null until
     * a load task sets it.
     */
    static public class FrameEntry {
        public String videoPath;    //视频文件路径
        public int position;    //视频时间，以5秒为单位
        public Bitmap bitmap;       //缩略图，未加载时为null

        public FrameEntry(String videoPath, int position){
            this.videoPath = videoPath;
            this.position = position;
        }

        public void setBitmap(Bitmap b) {
            bitmap = b;
        }

        @Override
        public boolean equals(Object o) {
            if(o instanceof FrameEntry){
                FrameEntry e = (FrameEntry)o;
                return videoPath.equals(e.videoPath) && position == e.position;
            }else{
                return false;
            }
        }

        @Override
        public String toString() {
            return " videoPath:" + videoPath + " position:" + position;
        }

        public void recycleBitmap(){
            if(bitmap != null)
                BitmapPool.getInstance().recycle(bitmap);

            // Clearing the field after the bitmap goes to the pool keeps a second call from
            // recycling it again.
            bitmap = null;
        }

        //匹配视频文件路径和时间戳
        public boolean matches(String path, long timestamp){
            boolean matchStr = videoPath.equals(path);
            // Milliseconds are truncated to whole seconds and then rounded to the nearest slot: 12
            // 700 ms gives 12 s, then 2.4, then slot 2, while 13 000 ms gives 2.6, then slot 3, so
            // slot 3 matches 13 000 to 17 999 ms.
            int w = Math.round(timestamp / 1000L / 5.0f);
            return matchStr && position == w ;
        }
    }

    private List<FrameEntry> entries =  Collections.synchronizedList(new ArrayList<>());
    private ExecutorService executor;

    /* 通知外界加载获取FrameEntry完毕 */
    LoadCallback listener;

    private BitmapLoader() {
        // At most two bitmaps decode at once, and further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(2);
    }

    /* 释放线程池资源 */
    public synchronized void release(){
        executor.shutdown();
        entries.clear();
        instance = null;
    }

    private static BitmapLoader instance = null;
    public static BitmapLoader getInstance() {
        if (instance == null) {
            instance = new BitmapLoader();
        }
        return instance;
    }

    /* 如果不存在，则添加FrameEntry并返回true */
    public synchronized boolean addIfAbsent(FrameEntry newEntry) {
        boolean existed = false;
        for (FrameEntry e : entries) {
            // This is the same key test as equals, so a duplicate path and slot is rejected and
            // the entry already held keeps its bitmap.
            if( e.position == newEntry.position && e.videoPath.equals(newEntry.videoPath)){
                existed = true;
                break;
            }
        }
        if(!existed) {
            entries.add(newEntry);
            return true;
        }else{
            return false;
        }
    }


    /* 通过视频文件和时间查找 */
    public synchronized FrameEntry findByPathAndTime(String path, long  time){
        FrameEntry entry = null;
        int size = entries.size();
        for (int i = 0; i < size; i++){
            synchronized (entries){
                // The bounds check turns an element removed since the size was read into null
                // instead of an exception, and the first match in insertion order wins.
                entry = i < entries.size() ? entries.get(i) : null;
            }

            if(entry != null && entry.matches(path, time)){
                return entry;
            }
        }

        return null;
    }


    /* 通过视频文件列出匹配的FrameEntry并根据时间排序 */
    public synchronized List<FrameEntry> getByPath(String path){
        List<FrameEntry> target =  new ArrayList<>();
        for (FrameEntry e : entries) {
            if (e.videoPath.equals(path)) {
                target.add(e);
            }
        }

        Collections.sort(target,new Comparator<FrameEntry>() {
            @Override
            public int compare(FrameEntry e1, FrameEntry e2) {
                return e1.position < e2.position ? -1 : (e1.position > e2.position ? 1 : 0);
            }
        });

        return target;
    }

    /* 把任务放入线程池，加载完毕后更新FrameEntry实体Bitmap */
    public synchronized void loadBitmap(FrameEntry entry, BitmapPool.BitmapSource s) {
        try {
            // After release the pool is shut down, so execute throws RejectedExecutionException,
            // which is caught and printed here, and the entry gets no bitmap.
            if (executor != null)
                executor.execute(new LoadTask(this, entry, s));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /* 移除entries中不在exceptList里的FrameEntry并回收其Bitmap */
    public synchronized void retainOnly(List<FrameEntry> exceptList){
        List<FrameEntry> entriesToRemove = new ArrayList<>();
        for (FrameEntry e : entries){
            // contains uses FrameEntry.equals, so a list entry with the same path and slot keeps
            // the stored entry even when it is a different object.
            if(!exceptList.contains(e)){
                entriesToRemove.add(e);
            }
        }

        for (FrameEntry e : entriesToRemove){
            entries.remove(e);
            e.recycleBitmap();
        }
    }


    /* 设置Bitmap加载完成的回调 */
    public void setListener(LoadCallback l) {
        this.listener = l;
    }

    public interface LoadCallback {
        public void onFinished();
    }
}
