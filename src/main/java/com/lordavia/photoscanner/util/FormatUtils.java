/*
 * Formats numbers, byte counts and photo file names as text.
 */
package com.lordavia.photoscanner.util;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtils {

    public static final String formatNumber(double number) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(number);
    }

    /**
     * Gives temp.jpg for a temporary file, otherwise a name from the current time down to the
     * second.
     */
    public static String createFileName(boolean temp) {
        String filePrefix = temp ? "temp" : new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        return filePrefix + ".jpg";
    }

    /**
     * Uses 1024-based units. Example: 1536 bytes gives 1.5 KB and 150 MiB gives 150 MB, since
     * values above 100 drop the decimal; the KB and MB cases use the default locale.
     */
    public static String formatFileSize(long fileSize) {
        String fileSizeString;
        long oneMB = 1024 * 1024;
        long oneGB = 1024 * oneMB;
        if (fileSize >= oneGB) {
            float gb = (float) fileSize / oneGB;
            fileSizeString = String.format(Locale.US, "%.1f GB", gb);
        } else if (fileSize >= oneMB) {
            float mb = (float) fileSize / oneMB;
            fileSizeString = String.format(mb > 100 ? "%.0f MB" : "%.1f MB", mb);
        } else if (fileSize >= 1024) {
            float kb = (float) fileSize / 1024;
            fileSizeString = String.format(kb > 100 ? "%.0f KB" : "%.1f KB", kb);
        } else {
            fileSizeString = String.format(Locale.US, "%d B", fileSize);
        }
        return fileSizeString;
    }

}
