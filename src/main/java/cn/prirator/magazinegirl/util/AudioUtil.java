/*
 * Plays one audio file at a time through a single static MediaPlayer shared by all instances.
 * startPlay toggles: calling it with the path already playing stops it, while any other path stops
 * the current track and starts the new one. The player is released and set to null on stop, on
 * completion and on a failed prepare, so each new track builds a fresh player.
 */
package cn.prirator.magazinegirl.util;

import android.media.MediaPlayer;

import java.io.IOException;

public class AudioUtil {
	private static MediaPlayer mediaPlayer;

	private static String mOldResPath;

	// 是否正在播放
	private static boolean isPlaying = false;

	public AudioUtil() {
		PublicFunction.checkSDCardFolder();
	}

	// 由路径取得音频文件的完整路径,再播放音乐
	public void startPlayByIDF(String path) {
		if (path != null && path.length() > 0) {
			String audioPath = IDFParse.getFileFullPath(path, IDFParse.AUDIO_SUFFIX);
			startPlay(audioPath);
		}
	}

	// 播放音乐
	public void startPlay(String audioPath) {
		if (audioPath != null) {
			// mOldResPath is updated after every attempt, even a failed one.
			if (audioPath.equals(mOldResPath) && isPlaying) {
				stopPlay();
			} else {
				if (isPlaying) {
					stopPlay();
				}
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					completion();
					// The source is set only on a newly created player; prepare runs synchronously
					// on the calling thread.
					setDataSource(audioPath);
				}
				try {
					mediaPlayer.prepare();
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
					isPlaying = true;
				} catch (IOException | IllegalStateException e) {
					// 打不开的文件：释放播放器，下次播放时重新创建
					e.printStackTrace();
					mediaPlayer.release();
					mediaPlayer = null;
				}

				mOldResPath = audioPath;
			}
		}
	}

	// 停止播放
	public void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// 让mediaer对象销毁
			mediaPlayer = null;
			// 把播放状态修改为false
			isPlaying = false;
		}
	}

	// 设置播放音乐时的媒体地址
	public void setDataSource(String audioPath) {
		try {
			mediaPlayer.setDataSource(audioPath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 播放完成时的方法
	public void completion() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 让mediaer对象销毁
				mediaPlayer.release();
				mediaPlayer = null;
				// 把播放状态修改为false
				isPlaying = false;
			}
		});
	}

}
