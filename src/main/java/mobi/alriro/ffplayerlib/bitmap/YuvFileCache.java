/*
 * Stores bitmaps as raw I420 frames in a hidden temp folder on external storage, each under a
 * caller-given name. A companion ".yuvsize" text file holds the frame's "width:height". saveYuv
 * converts the bitmap's RGB565 pixel bytes and writes both files, and loadYuv reads the size file
 * first to know how many frame bytes to read back. deleteYuv removes both files. Failures in save
 * or load are printed and reported as null.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.libyuv.util.YuvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;

/**
 * yuv缓存。
 */
public class YuvFileCache {
    /**
     * mkdir creates only the last directory level; the absolute path is returned whether or not
     * creation succeeded.
     */
    public static String getTempDir(){
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * The bitmap's raw pixels go to rgb565ToI420 with its row stride, so it must be RGB_565;
     * locking on bm holds off other code that synchronizes on the same bitmap during the copy.
     */
    public static String saveYuv(String timeHash, Bitmap bm){
        try {
            synchronized (bm) {
                int w = bm.getWidth(), h = bm.getHeight();
                byte[] buf = new byte[bm.getByteCount()];
                ByteBuffer bb = ByteBuffer.wrap(buf);
                bb.position(0);
                bm.copyPixelsToBuffer(bb);
                // I420 is a full Y plane plus quarter-size U and V planes, e.g. 180x120 gives
                // 21600 + 2*5400 = 32400 bytes.
                byte[] yuv = new byte[Math.round(w * h * 3f / 2f)];
                YuvUtil.rgb565ToI420(buf, yuv, bm.getRowBytes(), w, h);
                String file = getTempDir() + "/" + timeHash;
                FileOutputStream out = new FileOutputStream(file);
                out.write(yuv);
                out.close();

                //保存大小
                String fileName = getTempDir() + "/" + timeHash + ".yuvsize";
                // loadYuv parses this same format, e.g. "180:120".
                String s = w+":"+h;
                FileOutputStream outStream = new FileOutputStream(fileName);
                outStream.write(s.getBytes());
                outStream.close();
                bb.clear();
                return file;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A non-null getSize receives the stored dimensions; a missing or malformed size file gives
     * null.
     */
    public static byte[] loadYuv(String timeHash, Point getSize){
        String file = getTempDir() + "/" + timeHash;
        String sizeFile = getTempDir() + "/" + timeHash+".yuvsize";
        try{

            FileReader fileReader = new FileReader(sizeFile);
            BufferedReader reader = new BufferedReader(fileReader);
            String line = reader.readLine();
            String[] wh = line.split(":");
            // Any line that does not split into exactly two fields skips the frame read and
            // returns null.
            if(wh.length == 2){
                int w = Integer.valueOf(wh[0]);
                int h = Integer.valueOf(wh[1]);
                if(getSize != null){
                    getSize.x = w;
                    getSize.y = h;
                }
                // Uses the same size formula as saveYuv, so the buffer matches the written length.
                byte[] yuv = new byte[Math.round(w*h*3f/2f)];
                FileInputStream inStream = new FileInputStream(file);
                inStream.read(yuv);
                inStream.close();
                reader.close();
                return yuv;
            }
            fileReader.close();
            reader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the frame file and its size file, skipping whichever does not exist.
     */
    public static void deleteYuv(String timeHash){
        String file = getTempDir() + "/" + timeHash;
        File f = new File(file);
        if(f.exists()){
            f.delete();
        }
        String sizeFile = getTempDir() + "/" + timeHash+".yuvsize";
        f = new File(sizeFile);
        if(f.exists()){
            f.delete();
        }
    }
}
