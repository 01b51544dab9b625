/*
 * Holds one fragment item as mostly string fields, filled either through the setters after the
 * empty constructor or all at once from a JSONObject. The JSON constructor reads each key with
 * optString or optInt, so a missing key leaves an empty string or 0 instead of throwing, while the
 * empty constructor leaves every object field null. The images map is set only through its setter.
 * Instances are Serializable, so the field set and serialVersionUID together decide whether stored
 * copies can be read back.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fragment Item　Data Model
 * 
 */
public class FragmentContent implements Serializable{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;
	private String image;
	private String haved;
	private String nickname;
	private String avatar;
	private String certificated;
	private String content;
	private String voice;
	/**
	 * The only numeric field; counts such as likeNumber and haveNumber are kept as strings.
	 */
	private int commentCount;
	private String likeNumber;
	private String haveNumber;
	private String contentType;
	private String imageX;
	private String imageY;
	private String liked;
    private String fUrl;
    private String audioTime;
    private String uid;
    private String videoUrl;
    private HashMap<String,String> images;
    
    /**
     * Leaves all string fields and images null and commentCount at 0; getLikeNumber and
     * getHaveNumber are the only getters that turn a null into an empty string.
     */
    public FragmentContent(){
    	
    }
    
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getHaved() {
		return haved;
	}

	public void setHaved(String haved) {
		this.haved = haved;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCertificated() {
		return certificated;
	}

	public void setCertificated(String certificated) {
		this.certificated = certificated;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Returns an empty string when unset, so callers can display or concatenate it without a null
	 * check; a null here can only come from the empty constructor or an explicit
	 * setLikeNumber(null), because the JSON constructor stores an empty string for a missing key.
	 */
	public String getLikeNumber() {
		return null == likeNumber ? "" : likeNumber;
	}

	public void setLikeNumber(String likeNumber) {
		this.likeNumber = likeNumber;
	}

	public String getHaveNumber() {
		return null == haveNumber ? "" : haveNumber;
	}

	public void setHaveNumber(String haveNumber) {
		this.haveNumber = haveNumber;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

    public String getImageX() {
        return imageX;
    }

    public void setImageX(String imageX) {
        this.imageX = imageX;
    }

    public String getImageY() {
        return imageY;
    }

    public void setImageY(String imageY) {
        this.imageY = imageY;
    }

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public String getfUrl() {
		return fUrl;
	}

	public void setfUrl(String fUrl) {
		this.fUrl = fUrl;
	}

	public String getAudioTime() {
		return audioTime;
	}

	public void setAudioTime(String audioTime) {
		this.audioTime = audioTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public HashMap<String, String> getImages() {
		return images;
	}

	public void setImages(HashMap<String, String> images) {
		this.images = images;
	}
	
	/**
	 * A null jsonObject throws NullPointerException on the first read.
	 */
	public FragmentContent(JSONObject jsonObject){
		this.image = jsonObject.optString("image");
		this.imageX = jsonObject.optString("imageX");
		this.imageY =jsonObject.optString("imageY");
		this.liked =jsonObject.optString("liked");
		this.haved = jsonObject.optString("haved");
		this.nickname =jsonObject.optString("nickname");
		this.avatar = jsonObject.optString("avatar");
		this.certificated =jsonObject.optString("certificated");
		this.likeNumber = jsonObject.optString("likeNumber");
		this.haveNumber =jsonObject.optString("haveNumber");
		this.contentType = jsonObject.optString("contentType");
		// The text comes from the key fragmentContent, not content.
		this.content =jsonObject.optString("fragmentContent");
		this.voice = jsonObject.optString("voice");
		// optInt yields 0 when the key is absent or its value cannot be read as a number.
		this.commentCount =jsonObject.optInt("commentCount");
		this.audioTime = jsonObject.optString("audioTime");
		this.fUrl = jsonObject.optString("fUrl");
		this.uid = jsonObject.optString("uid");
		this.videoUrl = jsonObject.optString("videoUrl");
		jsonObject.optJSONObject("product");
	}
}
