/*
 * Picks and prepares storage locations: an app storage directory that prefers external storage and
 * a timestamp-named picture path in a public Pictures subfolder, plus helpers that change file
 * modes through the chmod command and delete files recursively.
 */
package com.lordavia.photoscanner.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * SD卡文件等
 */
public class FileUtils {

    /**
     * 建立文件储存路径（优先选择SD卡）
     *
     * @param type 存储路径 Pictures, Music, Movies, Ringtones, Alarms, Notifications,
     *             download, cache目录：Context.getCacheDir()
     */
    public static File getStorageDir(Context context, String type) {
        File dir = null;
        // External files are used only when storage is mounted and the returned directory exists;
        // otherwise the app's private internal directory for the type is used.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            // SD卡可用：/storage/emulated/0/Android/data/<package name>/files/[type]
            dir = context.getExternalFilesDir(type);
            if (dir != null && dir.exists() && dir.isDirectory()) {
                return dir;
            }
        }
        dir = context.getDir(type, Context.MODE_PRIVATE);
        return dir;
    }

    public static boolean changeMode(String chmod, File file) {
        boolean ret = false;
        if (file.exists()) {
            String[] cmd = {"chmod", "-R", chmod, file.getAbsolutePath()};
            Runtime runtime = Runtime.getRuntime();
            InputStream inputStream = null;
            Process proc = null;
            try {
                proc = runtime.exec(cmd);
                inputStream = proc.getErrorStream();
                // Success means chmod printed nothing to its error stream: the first read returns
                // -1 at end of stream.
                int res = inputStream.read();
                if (res == -1) {
                    ret = true;
                }
            } catch (IOException e) {
                // 错误
            } finally {
                if (inputStream != null) {
                    try { inputStream.close(); } catch (IOException e) { }
                }
                // Also closes the process's other streams.
                if (proc != null) proc.destroy();
            }
        }

        return ret;
    }

    /**
     * Walks directories depth first and deletes each plain file it reaches.
     */
    public static void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
    }

    public static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns a path for a new JPEG named from the current time under Pictures/CameraScanner, or
     * null when storage is not mounted or the folder can't be made; the file itself is not
     * created.
     */
    public static File getPictureFile() {
        File file = null;
        if(isExternalStorageMounted()) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"CameraScanner");
            if(dir.exists() || dir.mkdirs()) {
                String fileName = FormatUtils.createFileName(false);
                file = new File(dir, fileName);
            }
        }
        return file;
    }
}
