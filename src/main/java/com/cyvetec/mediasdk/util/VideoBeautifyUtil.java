/*
 * A singleton parser that turns a list file into VideoBeautifyTheme entries in file order.
 * VideoProcessor uses it to find a task's theme by id. A null path or a missing file gives an
 * empty list, and a read error part way through keeps the entries already read.
 */
package com.cyvetec.mediasdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvetec.mediasdk.model.VideoBeautifyTheme;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a render list file (&lt;path&gt;/&lt;kind&gt;.txt): one entry a line, "id,name" for filters and
 * transitions, "id,name,filterID,transferID" for themes. An entry's picture is &lt;path&gt;/&lt;id&gt;.png
 * when present.
 */
public class VideoBeautifyUtil {
    private static final String TAG = "VideoBeautifyUtil";
    private static VideoBeautifyUtil instance = null;

    public static synchronized VideoBeautifyUtil getInstance() {
        if (instance == null) {
            instance = new VideoBeautifyUtil();
        }
        return instance;
    }

    public List<VideoBeautifyTheme> parse(String kind, String path) {
        List<VideoBeautifyTheme> list = new ArrayList<>();
        if (path == null) {
            return list;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(path, kind + ".txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",");
                // Lines with fewer than two comma fields, blank lines among them, are skipped.
                if (parts.length < 2) {
                    continue;
                }
                String id = parts[0].trim();
                File picture = new File(path, id + ".png");
                // Without a picture file the entry's image is null.
                Bitmap image = picture.exists() ? BitmapFactory.decodeFile(picture.getPath()) : null;
                VideoBeautifyTheme theme = new VideoBeautifyTheme(id, parts[1].trim(), image);
                // e.g. "t1,Soft,2,0" gets filter 2 and transition 0, while a line with only an id
                // and a name keeps -1 for both; the two look fields must be integers for parseInt.
                if (parts.length >= 4) {
                    theme.setLook(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
                }
                list.add(theme);
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "parse " + kind + " failed", e);
        }
        return list;
    }
}
