package com.fennomex.tools.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Turns a path or url into a key that is safe as a file name.
 */
public class UrlUtils {

    public static String encode(String url) {
        try {
            // '/' is encoded too, so the key holds no path separator.
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support.
            return String.valueOf(url.hashCode());
        }
    }
}
