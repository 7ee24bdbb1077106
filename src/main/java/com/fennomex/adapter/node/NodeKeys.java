/*
 * Flattens an audio clip node or a video clip item node into a map from string keys to string
 * values, using the key constants declared here. Each to...Map method returns null for null input.
 * Otherwise it returns a new HashMap filled through String.valueOf, so numbers and booleans become
 * text such as "1.0" or "true". Path fields are stored as the raw String and may be null values.
 */
package com.fennomex.adapter.node;

import java.util.HashMap;
import java.util.Map;

public class NodeKeys {

    /**
     * The keys are public static but not final, so assigning one at run time changes the key that
     * every later map uses.
     */
    public static String KEY_VIDEO_NODE_TYPE = "videoNodeType";
    public static String KEY_VIDEO_DURATION = "videoDuration";
    public static String KEY_VIDEO_BEGIN_TIME = "videoBeginTime";
    public static String KEY_VIDEO_END_TIME = "videoEndTime";
    public static String KEY_VIDEO_SPEED = "videoSpeed";
    public static String KEY_VIDEO_IS_MENU_OPEN = "videoIsMenuOpen";
    public static String KEY_VIDEO_VOLUME = "videoVolume";
    public static String KEY_VIDEO_CURRENT_PROGRESS = "videoCurrentProgress";
    public static String KEY_VIDEO_FILE_PATH = "videoFilePath";
    public static String KEY_VIDEO_WIDTH = "videoWidth";
    public static String KEY_VIDEO_HEIGHT = "videoHeight";
    public static String KEY_VIDEO_FILTER_ID = "videoFilterId";
    public static String KEY_VIDEO_TRANSFER_ID = "videoTransferID";
    public static String KEY_VIDEO_PSD_TEXT = "videoPsdText";
    public static String KEY_VIDEO_PSD_TEXT_LOCATION_X = "videoPsdTextLocationX";
    public static String KEY_VIDEO_PSD_TEXT_LOCATION_Y = "videoPsdTextLocationY";
    public static String KEY_VIDEO_PSD_TEXT_TEXT = "videoPsdTextText";
    public static String KEY_VIDEO_PSD_TEXT_SIZE = "videoPsdTextSize";
    public static String KEY_VIDEO_PSD_TEXT_COLOR = "videoPsdTextColor";
    public static String KEY_VIDEO_PSD_TEXT_BIT_PATH = "videoPsdTextBitPath";

    public static String KEY_AUDIO_FILE_PATH = "audioFilePath";
    public static String KEY_AUDIO_EDIT_FILE_PATH = "audioEditFilePath";
    public static String KEY_AUDIO_START = "audioStart";
    public static String KEY_AUDIO_END = "audioEnd";
    public static String KEY_AUDIO_DURATION = "audioDuration";
    public static String KEY_AUDIO_IN_VIDEO_START = "audioInVideoStart";
    public static String KEY_AUDIO_IN_VIDEO_END = "audioInVideoEnd";
    public static String KEY_AUDIO_FADE_IN = "audioFadeIn";
    public static String KEY_AUDIO_FADE_OUT = "audioFadeOut";
    public static String KEY_AUDIO_VOLUME = "audioVolume";
    public static String KEY_AUDIO_SPEED = "audioSpeed";
    public static String KEY_AUDIO_AUDIO_TYPE = "audioAudioType";

    /**
     * Writes twelve entries. speed comes from state inherited from ClipAudio; drawable and
     * selected are not included.
     */
    public static Map<String,String> toAudioMap(AudioClipNode node) {
        if (node == null) {
            return null;
        }
        // Each call builds a fresh map, so a caller may change it without touching the node.
        Map<String, String> map = new HashMap<>();
        map.put(KEY_AUDIO_FILE_PATH, node.filePath);
        // subFilePath is stored under the edit-file-path key.
        map.put(KEY_AUDIO_EDIT_FILE_PATH, node.subFilePath);
        map.put(KEY_AUDIO_START, String.valueOf(node.start));
        map.put(KEY_AUDIO_END, String.valueOf(node.end));
        map.put(KEY_AUDIO_DURATION, String.valueOf(node.duration));
        map.put(KEY_AUDIO_IN_VIDEO_START, String.valueOf(node.inVideoStart));
        map.put(KEY_AUDIO_IN_VIDEO_END, String.valueOf(node.inVideoEnd));
        map.put(KEY_AUDIO_FADE_IN, String.valueOf(node.fadeIn));
        map.put(KEY_AUDIO_FADE_OUT, String.valueOf(node.fadeOut));
        map.put(KEY_AUDIO_VOLUME, String.valueOf(node.volume));
        map.put(KEY_AUDIO_SPEED, String.valueOf(node.speed));
        map.put(KEY_AUDIO_AUDIO_TYPE, String.valueOf(node.audioType));
        return map;
    }

    /**
     * Writes twenty entries, one for each video key constant; isSelected and thumbList are left
     * out.
     */
    public static Map<String, String> toVideoMap(VideoClipItemNode node) {
        if (node == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put(KEY_VIDEO_NODE_TYPE, String.valueOf(node.nodeType));
        map.put(KEY_VIDEO_DURATION,String.valueOf(node.duration));
        // beginTime and endTime are doubles, so a clip from 0 to 1 gives "0.0" and "1.0".
        map.put(KEY_VIDEO_BEGIN_TIME, String.valueOf(node.beginTime));
        map.put(KEY_VIDEO_END_TIME, String.valueOf(node.endTime));
        map.put(KEY_VIDEO_SPEED, String.valueOf(node.speed));
        map.put(KEY_VIDEO_IS_MENU_OPEN, String.valueOf(node.isMenuOpen));
        map.put(KEY_VIDEO_CURRENT_PROGRESS, String.valueOf(node.currentProgress));
        map.put(KEY_VIDEO_VOLUME, String.valueOf(node.volume));
        map.put(KEY_VIDEO_FILE_PATH, node.filePath);
        map.put(KEY_VIDEO_WIDTH, String.valueOf(node.width));
        map.put(KEY_VIDEO_HEIGHT, String.valueOf(node.height));
        map.put(KEY_VIDEO_FILTER_ID, String.valueOf(node.filterId));
        map.put(KEY_VIDEO_TRANSFER_ID, String.valueOf(node.transferID));
        map.put(KEY_VIDEO_PSD_TEXT_LOCATION_X, String.valueOf(node.psdTextLocationX));
        map.put(KEY_VIDEO_PSD_TEXT_LOCATION_Y, String.valueOf(node.psdTextLocationY));
        // String.valueOf on a null psdTextText stores the four-letter text "null". filePath and
        // psdTextBitPath are stored raw instead, so they may be a null value.
        map.put(KEY_VIDEO_PSD_TEXT_TEXT, String.valueOf(node.psdTextText));
        map.put(KEY_VIDEO_PSD_TEXT_SIZE, String.valueOf(node.psdTextSize));
        map.put(KEY_VIDEO_PSD_TEXT_COLOR, String.valueOf(node.psdTextColor));
        // Only whether psdText is set goes into the map, as "true" or "false"; the PsdText object
        // itself is not converted.
        map.put(KEY_VIDEO_PSD_TEXT, String.valueOf(node.psdText != null));
        map.put(KEY_VIDEO_PSD_TEXT_BIT_PATH,node.psdTextBitPath);
        return map;
    }
}
