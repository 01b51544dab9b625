/*
 * A compound view that inflates an audio bar layout holding a progress bar and an AudioImageView,
 * and passes appearance setters and play and stop calls on to that image view. Before playing, it
 * zeroes the progress bar of the view AudioUtil played last, so that the old bar stops showing
 * progress.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.prirator.magazinegirl.R;

public class YohoRecordBar extends FrameLayout {

	private Context context;
	private String url;
	private AudioProgressBar mProgressbar = null;
	private AudioImageView mAudio = null;

	/**
	 * Only the two-argument constructor inflates the layout; with this constructor or the
	 * one-argument one, mAudio stays null and the methods below cannot be used.
	 */
	public YohoRecordBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public YohoRecordBar(Context context){
		super(context);
		this.context = context;
	}

	public YohoRecordBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View convertView = LayoutInflater.from(context).inflate(R.layout.audio_bar, this);
		mProgressbar = (AudioProgressBar) convertView.findViewById(R.id.progressbar);
		mAudio = (AudioImageView) convertView.findViewById(R.id.circle);
		// Links the bar to the image view and starts with the "circle" type, which setType can
		// change later.
		mAudio.setProgressBar(mProgressbar);
		mAudio.setType("circle");
	}

	public void setImageDrawable(int id) {
		mAudio.setImageDrawable(id);
	}
	public void setBackgroundDrawable(int id) {
		mAudio.setBackgroundResource(id);
	}
	public void setAudioTime(String time) {
		mAudio.setAudioTime(time);
	}
	
	public void setTextSize(int textSize){
		mAudio.setTextSize(textSize);
	}
	
	public void setAudioUrl(String url){
		this.url = url;
	}
	/**
	 * 开始播放
	 * @Title: startPlayUrl
	 */
	public void startPlayUrl() {
		AudioImageView iOldAudioImageView = AudioUtil.getmOldAudioImageView();
		// 如果有播放为结束，则清空控件记录
		if (iOldAudioImageView != null) {
			// 判断上个控件的进度条是否为空
			if (iOldAudioImageView.getmProgressBar() != null) {
				// 清除上个控件的进度条
				iOldAudioImageView.getmProgressBar().setCurProgress(0);
			}
		}
		// Plays the url most recently stored by setAudioUrl; it is null if setAudioUrl was never
		// called.
		mAudio.startPlayUrl(url, -1);
	}
	
	/**
	 * 手动停止
	 * @Title: stopPlay
	 */
	public void stopPlay(){
		mAudio.stopPlay();
	}
	

	public void setType(String type) {
		mAudio.setType(type);
	}

}
