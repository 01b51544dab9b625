/*
 * Holds an audio item's time string and playback URL, read from the JSON keys "time" and "url".
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ContentMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 音乐时间
	 * */
	private String audioTime;
	/**
	 * 音乐播放地址
	 * */
	private String url;

	/**
	 * A null object leaves both fields null; a missing key gives "" through optString.
	 */
	public ContentMessage(JSONObject jo) {
		if (jo != null) {
			this.audioTime = jo.optString("time");
			this.url = jo.optString("url");
		}
	}
	
	public ContentMessage() {
	}

}
