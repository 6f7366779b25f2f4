/*
 * Queries the device media store for external videos and turns each row into a VideoItemInfo. It
 * keeps only rows whose MIME type is video/mp4 and returns them sorted newest first by date taken.
 * loadAllVideos runs the query with no filter, while queryVideos takes a raw selection clause. The
 * result is null when the context is null, the cursor is null or the query has no rows.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoLoader {

    private Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /**
     * A null selection returns every video row.
     */
    public List<VideoItemInfo> loadAllVideos() {
        return queryVideos(null);
    }

    /**
     * where is a selection clause with no arguments; an exception while reading rows is printed
     * and the rows already added are still sorted and returned.
     */
    public List<VideoItemInfo> queryVideos(String where) {
        List<VideoItemInfo> videolist = null;
        if (context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                        where, null, null);
                if (cursor != null) {
                    videolist = new ArrayList<VideoItemInfo>();
                    cursor.moveToFirst();
                    // An empty result returns null rather than an empty list.
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        return null;
                    }else {
                        do {
                            int idx = cursor.getInt(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
                            String title = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                            String album = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ALBUM));
                            String artist = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ARTIST));
                            String name  = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                            String mimeType = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE));
                            String path = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
                            String date = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN));
                            long time = cursor
                                    .getInt(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
                            long size = cursor
                                    .getLong(cursor
                                            .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));

                            VideoItemInfo video = new VideoItemInfo(idx, title, album, artist, name,
                                    mimeType, path, size, time);
                            // The name is replaced by the last path segment, e.g.
                            // /sdcard/DCIM/a.mp4 gives a.mp4; a path with no slash is kept whole
                            // because lastIndexOf returns -1.
                            video.setName(path.substring(path.lastIndexOf("/") + 1, path.length()));

                            // DATE_TAKEN is kept as a string; the comparator parses it as a long
                            // when sorting.
                            video.setAddedTime(date);
                            video.setVideo(true);

                            // Every row is read and built, but only mp4 rows are added.
                            if ("video/mp4".equals(mimeType))
                                videolist.add(video);

                        } while (cursor.moveToNext());

                        cursor.close();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the cursor when an exception skipped the normal close.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (videolist != null) {
            Comparator<VideoItemInfo> cmp = new AddedTimeComparator();
            // A sorting error is printed and the list is still returned.
            try {
                Collections.sort(videolist, cmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videolist;
    }

    /**
     * Orders items by added time descending, newest first, e.g. 2000 sorts before 1000; if either
     * time is null both count as 0, so the pair compares equal.
     */
    private class AddedTimeComparator implements Comparator<VideoItemInfo> {
        @Override
        public int compare(VideoItemInfo d1, VideoItemInfo d2) {
            String name1 = d1.getAddedTime();
            String name2 = d2.getAddedTime();

            long ret1=0,ret2=0;

            if(name1 !=null && name2 !=null) {
                // A non-numeric string makes Long.valueOf throw NumberFormatException, which the
                // catch around the sort absorbs.
                ret1 = Long.valueOf(name1);
                ret2 = Long.valueOf(name2);
            }

            if (ret1 > ret2) {
                return -1;
            } else if (ret1 < ret2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
