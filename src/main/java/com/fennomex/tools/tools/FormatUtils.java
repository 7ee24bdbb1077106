package com.fennomex.tools.tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of dates, durations, sizes and file names.
 */
public class FormatUtils {

    public static String currentDate(String pattern) {
        return formatDate(System.currentTimeMillis(), pattern);
    }

    public static String formatDate(long timeMs, String pattern) {
        // A new SimpleDateFormat is made on every call, because one instance must not be shared
        // between threads. It uses the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }

    /**
     * 65 gives "01:05", 3725 gives "1:02:05".
     */
    public static String formatDuration(int totalSeconds) {
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Hours do not wrap: 90000 s gives "25:00:00".
        int hours = totalSeconds / 3600;
        if (hours > 0)
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * Minutes, seconds and tenths of a millisecond count: 12500 gives "00:12.5".
     */
    public static String formatTenths(int millis) {
        // The minutes wrap at 60 and hours are dropped, so 3600000 ms gives "00:00.0". The last
        // digit is tenths of a second.
        return String.format(Locale.getDefault(), "%02d:%02d.%d", (millis / 60000) % 60, (millis / 1000) % 60, (millis % 1000) / 100);
    }

    public static String formatSize(long size) {
        // Units are steps of 1024, so 1536 gives "1.5KB". The default locale can print a comma as
        // the decimal mark.
        if (size < 1024)
            return size + "B";
        if (size < 1024 * 1024)
            return String.format(Locale.getDefault(), "%.1fKB", size / 1024.0);
        if (size < 1024 * 1024 * 1024)
            return String.format(Locale.getDefault(), "%.1fMB", size / (1024.0 * 1024));
        return String.format(Locale.getDefault(), "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * The last path segment, e.g. "/a/b/c.mp4" gives "c.mp4".
     */
    public static String fileName(String path) {
        return new File(path).getName();
    }

    /**
     * The extension of the file name, with or without its dot; "" when it has none.
     */
    public static String extension(String name, boolean withDot) {
        String fn = fileName(name);
        // Only dots in the name count, not in directories. "a.tar.gz" gives "gz", and ".hidden"
        // gives "hidden".
        int dot = fn.lastIndexOf('.');
        if (dot < 0)
            return "";
        return withDot ? fn.substring(dot) : fn.substring(dot + 1);
    }
}
