/*
 * Describes one timeline clip, an image or a video, with its begin/end range, speed, volume, size,
 * filter, transition, theme, crop and color settings, and its own subtitles and audio tracks. It
 * goes to and from a Parcel through writeToParcel and CREATOR, and to and from JSON through toJson
 * and the JSONObject constructor. Each pair must handle the same fields, either in the same order
 * or under the same keys. The nested lists travel in a Bundle inside the parcel and as arrays in
 * the JSON. thumbList is carried by neither path and is empty after either one.
 */
package com.fennomex.ui2_0.bean;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipVideo implements Parcelable {
    public static final int CLIP_TYPE_IMAGE = 1;
    public static final int CLIP_TYPE_VIDEO = 2;

    public static final int CLIP_IMAGE_DEFAULT_TIME = 5 * 1000;//图片5秒钟

    public int clipType = CLIP_TYPE_VIDEO;//片段类型，1=图片，2=视频
    public boolean isRecord = false;//区分是否是录制的视频

    public long duration = 0;//片段时长

    public String filePath;//素材路径

    public float begin = 0.0f;//开始
    /**
     * begin and end default to 0 and 1, the full range, and both conversion paths restore them
     * exactly as floats.
     */
    public float end = 1.0f;//结束

    public float speed = 1.0f;//播放速度
    public float volume = 1.0f;//音量调整

    //文件相关属性，主要是图片
    public int width = -1;//片段宽度
    /**
     * Both start at -1, and both conversion paths restore them unchanged, so an unset -1 survives
     * a round trip.
     */
    public int height = -1;//片段高度

    //滤镜ID
    public int filterId = -1;

    //转场特效
    public int transferID = -1;

    //主题
    public int themeId = -1;

    //裁剪
    public float cropLeft = 0.0f;
    /**
     * Crop defaults are 0 for cropLeft and cropTop and 1 for right and bottom, which spans the
     * full 0-to-1 range with no rotation.
     */
    public float cropTop = 0.0f;
    public float cropRight = 1.0f;
    public float cropBottom = 1.0f;
    public float cropRotation = 0.0f;
    //颜色调节
    public float brightness = 0.0f;//亮度
    public float saturation = 0.0f;//饱和度
    public float hue = 0.0f;//色相，色度，色调
    public float exposure = 0.0f;//曝光
    public float contrast = 0f; //..对比度
    public float sharpness = 0f; //..锐度

    public ArrayList<Subtitle> subtitles = new ArrayList<>(); //片段字幕集合
    /**
     * Reading a parcel swaps in new list objects from the bundle, while updateSubAudios refills
     * this same list in place.
     */
    public ArrayList<SubAudio> subAudios = new ArrayList<>();//片段音频集合

    public ArrayList<Drawable> thumbList = new ArrayList<>();


    public ClipVideo() {
    }

    /**
     * Every scalar key and both array keys are required, and a missing key throws JSONException
     * before an object exists. Array elements are appended to the lists made by the field
     * initializers, so an empty array leaves an empty list. Floats come back by casting the stored
     * double, which restores the original value.
     */
    public ClipVideo(JSONObject jsonObject) throws JSONException {
        clipType = jsonObject.getInt("clipVideo-clipType");
        isRecord = jsonObject.getBoolean("clipVideo-isRecord");
        duration = jsonObject.getLong("clipVideo-duration");

        filePath = jsonObject.getString("clipVideo-filePath");
        begin = (float) jsonObject.getDouble("clipVideo-begin");
        end = (float) jsonObject.getDouble("clipVideo-end");
        speed = (float) jsonObject.getDouble("clipVideo-speed");
        volume = (float) jsonObject.getDouble("clipVideo-volume");

        width = jsonObject.getInt("clipVideo-width");
        height = jsonObject.getInt("clipVideo-height");

        filterId = jsonObject.getInt("clipVideo-filterId");
        transferID = jsonObject.getInt("clipVideo-transferID");
        themeId = jsonObject.getInt("clipVideo-themeId");

        cropLeft = (float) jsonObject.getDouble("clipVideo-cropLeft");
        cropTop = (float) jsonObject.getDouble("clipVideo-cropTop");
        cropRight = (float) jsonObject.getDouble("clipVideo-cropRight");
        cropBottom = (float) jsonObject.getDouble("clipVideo-cropBottom");
        cropRotation = (float) jsonObject.getDouble("clipVideo-cropRotation");


        brightness = (float) jsonObject.getDouble("clipVideo-brightness");
        saturation = (float) jsonObject.getDouble("clipVideo-saturation");
        hue = (float) jsonObject.getDouble("clipVideo-hue");
        exposure = (float) jsonObject.getDouble("clipVideo-exposure");
        contrast = (float) jsonObject.getDouble("clipVideo-contrast");
        sharpness = (float) jsonObject.getDouble("clipVideo-sharpness");

        // toJson always writes this key, as an empty array when there are no subtitles, so data it
        // saved passes this lookup.
        JSONArray jsonArraySub = jsonObject.getJSONArray("clipVideo-subtitles");
        if (jsonArraySub != null && jsonArraySub.length() > 0){
            for (int i = 0; i < jsonArraySub.length(); i++){
                JSONObject itemSub = jsonArraySub.getJSONObject(i);
                subtitles.add(new Subtitle(itemSub));
            }
        }

        JSONArray jsonArray = jsonObject.getJSONArray("clipVideo-subAudios");
        if (jsonArray != null && jsonArray.length() > 0){
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject item = jsonArray.getJSONObject(i);
                subAudios.add(new SubAudio(item));
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract with CREATOR: type, flag, duration, path, four floats, size,
        // ids, then the Bundle, then crop and color floats. Moving one write without its matching
        // read shifts every later field. isRecord is written as 1 or 0.
        dest.writeInt(clipType);
        dest.writeInt(isRecord ? 1 : 0);
        dest.writeLong(duration);
        dest.writeString(filePath);
        dest.writeFloat(begin);
        dest.writeFloat(end);
        dest.writeFloat(speed);
        dest.writeFloat(volume);

        dest.writeInt(width);
        dest.writeInt(height);

        dest.writeInt(filterId);
        dest.writeInt(transferID);
        dest.writeInt(themeId);
        // The nested lists go through a Bundle, which records each element's class, so each
        // element is rebuilt with its own CREATOR on read.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("clip_subtitle_list",subtitles);
        bundle.putParcelableArrayList("clip_subaudio_list",subAudios);
        dest.writeBundle(bundle);

        dest.writeFloat(cropLeft);
        dest.writeFloat(cropTop);
        dest.writeFloat(cropRight);
        dest.writeFloat(cropBottom);
        dest.writeFloat(cropRotation);

        dest.writeFloat(brightness);
        dest.writeFloat(saturation);
        dest.writeFloat(hue);
        dest.writeFloat(exposure);
        dest.writeFloat(contrast);
        dest.writeFloat(sharpness);
    }


    /**
     * Keys use the "clipVideo-" prefix and must match the constructor's keys. Nested items are
     * serialized by their own toJson. Both arrays are always put, empty when a list is empty or
     * null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("clipVideo-clipType", clipType);
        jsonObject.put("clipVideo-isRecord", isRecord);
        jsonObject.put("clipVideo-duration", duration);
        jsonObject.put("clipVideo-filePath", filePath);
        jsonObject.put("clipVideo-begin", begin);
        jsonObject.put("clipVideo-end", end);
        jsonObject.put("clipVideo-speed", speed);
        jsonObject.put("clipVideo-volume", volume);

        jsonObject.put("clipVideo-width", width);
        jsonObject.put("clipVideo-height", height);

        jsonObject.put("clipVideo-filterId", filterId);
        jsonObject.put("clipVideo-transferID", transferID);
        jsonObject.put("clipVideo-themeId", themeId);

        jsonObject.put("clipVideo-cropLeft", cropLeft);
        jsonObject.put("clipVideo-cropTop", cropTop);
        jsonObject.put("clipVideo-cropRight", cropRight);
        jsonObject.put("clipVideo-cropBottom", cropBottom);
        jsonObject.put("clipVideo-cropRotation", cropRotation);


        jsonObject.put("clipVideo-brightness", brightness);
        jsonObject.put("clipVideo-saturation", saturation);
        jsonObject.put("clipVideo-hue", hue);
        jsonObject.put("clipVideo-exposure", exposure);
        jsonObject.put("clipVideo-contrast", contrast);
        jsonObject.put("clipVideo-sharpness", sharpness);

        JSONArray jsonContentArray = new JSONArray();
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                jsonContentArray.put(subtitles.get(i).toJson());
            }
        }
        jsonObject.put("clipVideo-subtitles", jsonContentArray);

        JSONArray jsonArray = new JSONArray();
        if (subAudios != null && subAudios.size() > 0) {
            for (int i = 0; i < subAudios.size(); i++) {
                jsonArray.put(subAudios.get(i).toJson());
            }
        }
        jsonObject.put("clipVideo-subAudios", jsonArray);

        return jsonObject;
    }

    /**
     * Includes the nested lists and thumbList through their own toString, so the output grows with
     * the number of subtitles, audios and thumbnails.
     */
    public String toString() {
        return "ClipVideo{clipType=" + clipType + ", isRecord=" + isRecord + ", duration=" + duration + ", filePath='" + filePath + '\'' + ", begin=" + begin + ", end=" + end + ", speed=" + speed + ", volume=" + volume + ", width=" + width + ", height=" + height + ", filterId=" + filterId + ", transferID=" + transferID + ", themeId=" + themeId + ", cropLeft=" + cropLeft + ", cropTop=" + cropTop + ", cropRight=" + cropRight + ", cropBottom=" + cropBottom + ", cropRotation=" + cropRotation + ", brightness=" + brightness + ", saturation=" + saturation + ", hue=" + hue + ", exposure=" + exposure + ", contrast=" + contrast + ", sharpness=" + sharpness + ", subtitles=" + subtitles + ", subAudios=" + subAudios + ", thumbList=" + thumbList + '}';
    }


    public static final Creator<ClipVideo> CREATOR = new Creator<ClipVideo>() {
        public ClipVideo createFromParcel(Parcel parcel) {
            ClipVideo video = new ClipVideo();
            video.clipType = parcel.readInt();
            // Any value other than 1 reads as false.
            video.isRecord = parcel.readInt() == 1;
            video.duration = parcel.readLong();
            video.filePath = parcel.readString();
            video.begin = parcel.readFloat();
            video.end = parcel.readFloat();
            video.speed = parcel.readFloat();
            video.volume = parcel.readFloat();

            video.width = parcel.readInt();
            video.height = parcel.readInt();

            video.filterId = parcel.readInt();
            video.transferID = parcel.readInt();
            video.themeId = parcel.readInt();
            // The ClipVideo class loader is passed so the Bundle can find the element classes when
            // it unparcels the lists. If the bundle is null, the lists keep the empty ArrayLists
            // from the field initializers.
            Bundle bundle = parcel.readBundle(ClipVideo.class.getClassLoader());
            if(bundle!= null){
                video.subtitles = bundle.getParcelableArrayList("clip_subtitle_list");
                video.subAudios = bundle.getParcelableArrayList("clip_subaudio_list");
            }

            video.cropLeft = parcel.readFloat();
            video.cropTop = parcel.readFloat();
            video.cropRight = parcel.readFloat();
            video.cropBottom = parcel.readFloat();
            video.cropRotation = parcel.readFloat();

            video.brightness = parcel.readFloat();
            video.saturation = parcel.readFloat();
            video.hue = parcel.readFloat();
            video.exposure = parcel.readFloat();
            video.contrast = parcel.readFloat();
            video.sharpness = parcel.readFloat();
            return video;
        }

        public ClipVideo[] newArray(int size) {
            return new ClipVideo[size];
        }
    };

    /**
     * Clears and refills the existing list instead of taking the argument itself, so other holders
     * of this list see the new contents. A null argument leaves the list empty. Elements are
     * shared references, not copies.
     */
    public void updateSubAudios(List<SubAudio> subAudios) {
        this.subAudios.clear();
        if (subAudios != null) {
            this.subAudios.addAll(subAudios);
        }
    }
}
