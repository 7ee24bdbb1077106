/*
 * Saves and restores editing projects as JSON text in a file named XPro-clip.config inside each
 * project directory. projectToJson turns a ClipSourceCollection into that text, and writeConfig
 * stores it. readConfig reads the text back, and parseProject rebuilds the collection and also
 * sets the shared EditState.position to the theme id. loadProjectSummary and listProjectSummaries
 * scan a parent directory and build ClipFileEntry summaries for a project list, keeping only
 * projects that have a first video.
 */
package com.fennomex.ui2_0.util;

import com.fennomex.ui2_0.bean.ClipAudio;
import com.fennomex.ui2_0.bean.ClipFileEntry;
import com.fennomex.ui2_0.bean.ClipSourceCollection;
import com.fennomex.ui2_0.bean.ClipVideo;
import com.fennomex.ui2_0.bean.EditState;
import com.fennomex.ui2_0.bean.Subtitle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectStorage {
	public static String projectToJson(ClipSourceCollection project) throws JSONException {
		// Returns null when the project has no name; null lists become empty arrays.
		if (project.projectName == null)
			return null;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("projectName", project.projectName);
		JSONArray videoList = new JSONArray();
		if (project.clipVideos != null) {
			for (ClipVideo item : project.clipVideos) {
				videoList.put(item.toJson());
			}
		}
		jsonObject.put("clipVideos", videoList);
		JSONArray audioList = new JSONArray();
		if (project.clipAudios != null) {
			for (ClipAudio item : project.clipAudios) {
				audioList.put(item.toJson());
			}
		}
		jsonObject.put("clipAudios", audioList);
		// Subtitles come from clipTitles but are stored under the key clipSubtitles, the key
		// parseProject reads back.
		JSONArray subtitleList = new JSONArray();
		if (project.clipTitles != null) {
			for (Subtitle item : project.clipTitles) {
				subtitleList.put(item.toJson());
			}
		}
		jsonObject.put("clipSubtitles", subtitleList);
		jsonObject.put("themeId", project.themeId);
		String jsonstr = jsonObject.toString();
		return jsonstr;
	}

	/**
	 * dirPath is a project directory. A missing directory yields an empty string, while a missing
	 * config file yields null, so callers check for both.
	 */
	public static String readConfig(String dirPath) throws IOException {
		StringBuffer stringBuffer = new StringBuffer("");
		File filePath = new File(dirPath);
		if (!filePath.exists())
			return stringBuffer.toString();
		File file = new File(filePath, "XPro-clip.config"); // 声明File对象
		if (!file.exists())
			return null;
		FileReader reader = new FileReader(file); // 创建FileReader对象，用来读取字符流
		BufferedReader bf = new BufferedReader(reader);
		char[] buffer = new char[512];
		// Reads in chunks of up to 512 chars until read returns -1.
		int len = bf.read(buffer);
		while (len != -1) { // 循环读取文件内容
			stringBuffer.append(String.valueOf(buffer, 0, len)); // 将读取的字符数组追加到StringBuffer对象中
			len = bf.read(buffer);
		}
		return stringBuffer.toString();
	}

	/**
	 * Creates the directory if needed and replaces any existing config file rather than appending
	 * to it.
	 */
	public static void writeConfig(String filePath, String datas) throws IOException {
		File file = new File(filePath);
		if (!file.exists()) { // 判断是否存在
			// 创建目录
			file.mkdirs();
		}
		File desF = new File(file, "XPro-clip.config");
		if (desF.exists())// 判断是否存在
			desF.delete();
		desF.createNewFile();// 创建文件
		FileWriter out = new FileWriter(desF); // 创建FileWriter对象，用来写入字符流
		BufferedWriter bw = new BufferedWriter(out); // 将缓冲对文件的输出
		bw.write(datas); // 写入文件
		bw.flush();
		bw.close();
		out.close();
	}

	public static ClipSourceCollection parseProject(String projectPath) {
		// The argument is parsed as JSON text, not opened as a file; text under 5 chars returns
		// null.
		if (projectPath == null || projectPath.length() < 5)
			return null;
		ClipSourceCollection project = null;
		// Once the collection exists, a JSONException is caught and the partly filled collection
		// is returned. For example, org.json throws on a missing clipAudios key, which leaves the
		// videos set and the later fields unassigned.
		try {
			JSONObject jsonObject = new JSONObject(projectPath);
			project = new ClipSourceCollection();
			project.projectName = jsonObject.getString("projectName");

			JSONArray videoArray = jsonObject.getJSONArray("clipVideos");
			if (videoArray != null) {
				List<ClipVideo> videos = new ArrayList<>();
				for (int i = 0; i < videoArray.length(); i++) {
					videos.add(new ClipVideo(videoArray.getJSONObject(i)));
				}
				// The cast holds because the list was built as an ArrayList.
				project.clipVideos = (ArrayList<ClipVideo>) videos;
			}
			JSONArray audioArray = jsonObject.getJSONArray("clipAudios");
			if (audioArray != null) {
				List<ClipAudio> audios = new ArrayList<>();
				for (int i = 0; i < audioArray.length(); i++) {
					audios.add(new ClipAudio(audioArray.getJSONObject(i)));
				}
				project.clipAudios = (ArrayList<ClipAudio>) audios;
			}
			JSONArray subtitleArray = jsonObject.getJSONArray("clipSubtitles");
			if (subtitleArray != null) {
				List<Subtitle> subtitles = new ArrayList<>();
				for (int i = 0; i < subtitleArray.length(); i++) {
					subtitles.add(new Subtitle(subtitleArray.getJSONObject(i)));
				}
				project.clipTitles = (ArrayList<Subtitle>) subtitles;
			}
			project.themeId = jsonObject.getInt("themeId");

			// This sets the shared EditState.position to the loaded theme id.
			EditState.position = project.themeId;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return project;
	}

	/**
	 * Summary for a project list. projectJson holds the full JSON text, while filePath holds the
	 * project name.
	 */
	public static ClipFileEntry loadProjectSummary(String projectPath) {
		// projectPath is a project directory, and readConfig looks for the config file inside it.
		File file = new File(projectPath);
		if (!file.exists())
			return null;
		ClipFileEntry fileEntry = null;
		try {
			String projectStr = readConfig(projectPath);
			// A missing config file, or text under 5 chars, gives null.
			if (projectStr == null || projectStr.length() < 5)
				return null;
			JSONObject jsonObject = new JSONObject(projectStr);
			fileEntry = new ClipFileEntry();
			fileEntry.projectJson = projectStr;
			fileEntry.filePath = jsonObject.getString("projectName");
			JSONArray videoArray = jsonObject.getJSONArray("clipVideos");
			if (videoArray != null) {
				// A project with no videos is dropped by returning null; otherwise its first video
				// is kept for the list entry.
				if (videoArray.length() == 0) {
					fileEntry = null;
				} else {
					fileEntry.clipVideo = new ClipVideo(videoArray.getJSONObject(0));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After a read or parse error, fileEntry may already exist with clipVideo still null.
		// listProjectSummaries filters such entries out.
		return fileEntry;
	}

	/**
	 * Returns null when the directory is missing or empty; otherwise it returns a list, which may
	 * be empty.
	 */
	public static List<ClipFileEntry> listProjectSummaries(String localPath) {
		File path = new File(localPath);
		if (!path.exists())
			return null;
		String[] fileList = path.list();
		if (fileList == null || fileList.length == 0)
			return null;

		List<ClipFileEntry> clipFileEntries = new ArrayList<>();
		for (int i = 0; i < fileList.length; i++) {
			// Each child name is joined to localPath with a slash and treated as a project
			// directory.
			ClipFileEntry tmp = loadProjectSummary(localPath + "/" + fileList[i]);
			if (tmp != null && tmp.clipVideo != null)
				clipFileEntries.add(tmp);
		}
		return clipFileEntries;
	}
}
