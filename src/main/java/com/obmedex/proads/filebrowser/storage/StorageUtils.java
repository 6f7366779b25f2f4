/*
 * Decides whether a directory path can be written, choosing one of two methods by API level. Both
 * methods require the primary external storage to be mounted. On API 19 and up, the path counts as
 * writable once any of the app's external files directories contains sdPath, and the directory is
 * created if needed. Below 19, writability is tested by creating and deleting a test file inside
 * the path.
 */
package com.obmedex.proads.filebrowser.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

    /**
     * 判断给定路径是否可写
     *
     * @param context 上下文{@link Context}
     * @param sdPath  sd卡路径
     * @param path    文件路径
     * @return 是否可写
     */
    public static boolean isWritableDirectory(Context context, String sdPath, String path) {
        boolean available = false;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Build.VERSION.SDK_INT >= 19) {

                try {
                    File[] files = context.getExternalFilesDirs("");
                    if (files != null && files.length > 0) {
                        boolean isExist = false;
                        for (int i = 0; i < files.length; i++) {
                            // A plain substring test, so sdPath "/storage/extSdCard" matches any
                            // app directory on that volume.
                            if (files[i] != null && files[i].getAbsolutePath().contains(sdPath)) {
                                // PATH=/storage/extSdCard/Android/data/<package>/files.
                                isExist = true;
                            }
                        }
                        if (isExist) {
                            File file = new File(path);
                            // An existing path counts as writable without a test write; otherwise
                            // the result of mkdirs decides.
                            if (file.exists()) {
                                return true;
                            } else {
                                return file.mkdirs();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // 出错时视为不可写
                }
            } else {
                File file = new File(sdPath);
                if (!file.exists()) {
                    // Creates sdPath and ignores the result; the test file itself goes into path,
                    // not sdPath.
                    file.mkdirs();
                }
                File testFile = new File(path + File.separator + "test.test");
                try {
                    // Both steps must succeed. If test.test already exists, createNewFile returns
                    // false and the result is false.
                    available = testFile.createNewFile() && testFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }
        return available;
    }
}
