/*
 * Records microphone audio to timestamped files and plays one clip at a time for a list of
 * AudioImageView controls. While recording, a background thread reads the input level every 200 ms
 * and posts it to the Handler given at construction. Playback state is held in static fields: the
 * shared MediaPlayer, the last played view, its position and the playing flag. Every instance
 * therefore sees and changes the same player. startPlay either starts a clip or stops the one
 * already playing, and the completion listener, stopPlay and failed prepares release the player
 * and null it so the next play builds a fresh one.
 */
package cn.prirator.magazinegirl.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.prirator.magazinegirl.util.Const;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 音频播放与录制
 * 
 * @ClassName: AudioUtil
 * 
 */
@SuppressWarnings("deprecation")
public class AudioUtil {

	/**
	 * File name prefix; startRecord appends a yyyyMMddHHmmss timestamp and "_.amr", giving audio_
	 * followed by 14 digits and _.amr.
	 */
	public static final String AUDIO_RECORD_PRENAME = "audio_";
	/**
	 * 音频录制
	 */
	private MediaRecorder mediaRecorder;
	/**
	 * 录制音频存放处
	 */
	public static File iRecAudioFile;
	/**
	 * 录制音频的目录
	 */
	public static File iRecAudioDir;
	/**
	 * 音频播放
	 */
	public static MediaPlayer mediaPlayer;

	/**
	 * 存放录音线程理柄
	 */
	private Thread mThread;

	public MediaRecorder getMediaRecorder() {
		return mediaRecorder;
	}

	public static MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public static File getiRecAudioFile() {
		return iRecAudioFile;
	}

	public static File getiRecAudioDir() {
		return iRecAudioDir;
	}

	public Thread getmThread() {
		return mThread;
	}

	public boolean isStatus() {
		return status;
	}

	public static AudioImageView getmOldAudioImageView() {
		return mOldAudioImageView;
	}

	public static boolean isPlaying() {
		return isPlaying;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setPlaying(boolean isPlaying) {
		AudioUtil.isPlaying = isPlaying;
	}

	/**
	 * 录制音频线程运行标识，用来控制线程挂起
	 */
	private volatile boolean status = true;
	/**
	 * 存放上次播放语音的图像控件
	 */
	private static AudioImageView mOldAudioImageView = null;
	/**
	 * 存放上次播放语音的图像控件的位置
	 */
	private static int mOldPosition = -1;;
	/**
	 * 判断是否正置播放
	 */
	private static boolean isPlaying = false;
	
	/**
	 * Receives the level messages from the sampling thread; only the Handler constructor sets it,
	 * so recording needs an instance built that way.
	 */
	public Handler mHandler;

	/**
	 * The what value stamped on every level message the sampling thread sends.
	 */
	private final int MSG_WHAT_PARAMS = 1;
	
	private Context context;
	

	/**
	 * Leaves mHandler null and does not create the record folder; the play and progress methods do
	 * not use mHandler.
	 */
	public AudioUtil(Context context){
		this.context = context;
	}
	
	/**
	 * Creates the record folder up front; startRecord also creates it if it is missing.
	 */
	public AudioUtil(Handler mHandler) {
		this.mHandler = mHandler;
		checkSDCardFolder();
	}

	/**
	 * Builds a new recorder on each call, writing to a fresh timestamped file; two calls within
	 * the same second produce the same name, so the existing file is deleted before recording.
	 */
	public void startRecord() {
		iRecAudioDir = new File(Const.ZINE_AUDIO_RECORD_PATH);
		if (!iRecAudioDir.exists()) {
			iRecAudioDir.mkdirs();
		}

		try {
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String curTime = sdf.format(date);
			// fileName为本地文件名
			String fileName = AUDIO_RECORD_PRENAME + curTime + "_.amr";
			iRecAudioFile = new File(iRecAudioDir.getAbsolutePath()
					+ File.separator + fileName);
			if (iRecAudioFile.exists()) {
				iRecAudioFile.delete();
			} else {
				iRecAudioFile.createNewFile();
			}
			// Source, format, encoder and output file are set in this order before prepare, as
			// MediaRecorder requires, or it throws IllegalStateException.
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mediaRecorder.setOutputFile(iRecAudioFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Set before the thread starts so its loop runs; stopRecord clears it to end the loop.
			status = true;
			startThread();
		} catch (IOException e) {
			// Only an IOException from file creation or prepare lands here, and the sampling
			// thread is not started in that case.
			e.printStackTrace();
			// 准备失败的录音器释放掉，stopRecord不再对它调用stop
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}

	/**
	 * 处理线程的执行
	 */
	private void startThread() {

		// Each pass sleeps 200 ms, then sends one message whose Bundle holds "currentValue": the
		// recorder's peak amplitude since the previous read, or 0 once the recorder is gone.
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// status is volatile so the change made by stopRecord on another thread is seen
				// here; it is checked only at the top, so one last message with 0 can follow the
				// stop.
				while (status) {
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_WHAT_PARAMS;
					Bundle bundle = new Bundle();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (mediaRecorder != null) {
						try {
							int amplitude = mediaRecorder.getMaxAmplitude();
							System.out.println("~~amplitude:" + amplitude);
							bundle.putInt("currentValue", amplitude);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						bundle.putInt("currentValue", 0);
					}
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}
		});
		mThread.start();
	}

	/**
	 * 停止录制
	 * 
	 * @return 录制音频文件地址
	 * @Title: stopRecord
	 */
	public String stopRecord() {
		String path = null;
		// The recorder is null before any recording and after a failed prepare; then nothing is
		// stopped and only the path is returned.
		if (iRecAudioFile != null && mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 开始后立即停止、还没录到数据时stop抛出异常，录音器照样释放
				e.printStackTrace();
			}
			mediaRecorder.release();
			mediaRecorder = null;
			// Clearing status ends the sampling thread after its current pass.
			status = false;
		}
		// iRecAudioFile is static, so this is the last file started by any instance; it is null
		// only if startRecord has never run.
		if (iRecAudioFile != null) {
			path = iRecAudioFile.getAbsolutePath();
		}
		return path;
	}

	/**
	 * 播放音频
	 * 
	 * @param iAudioListImageView
	 * @param iAudioListFilePath
	 *            音频文件地址
	 * @param position
	 * @return true为播放音频 false 为停止音频
	 * @Title: startPlay
	 */
	public boolean startPlay(AudioImageView iAudioListImageView,
			String iAudioListFilePath, int position) {
		// Returns true when a clip was started and false when the call stopped the clip of the
		// same view. A call with the same position but a different view object matches no branch
		// and returns true without touching the player.
		boolean isPlay = true;
		Log.i("1","Reset:"+mOldAudioImageView);
		Log.i("1","Reset:"+iAudioListImageView);
		// 按下的是第一个,是当前的播放图象控件
		if (mOldAudioImageView == null) {
			mOldAudioImageView = iAudioListImageView;
			mOldPosition = position;
			// Only a newly created player gets the completion listener and data source; an
			// existing one is prepared as it is.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				/**
				 * 监听音阶结束时的方法
				 */
				completion();
				setDataSource(iAudioListFilePath);
				setPlaying(true);
			}
			try {
				// seekTo(0) right after prepare starts each clip from the beginning.
				mediaPlayer.prepare();
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			} catch (IOException | IllegalStateException e) {
				// 打不开的文件：释放播放器，下次播放时重新创建
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		// 第一次按下的不为当前的语音控件
		else if (mOldAudioImageView != null && mOldPosition != position) {

			// 原来的播放图象控件归位
			mOldAudioImageView.reset();
			// 重新设为当前的播放声音文件
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				/**
				 * 监听音阶结束时的方法
				 */
				completion();
				setDataSource(iAudioListFilePath);
				setPlaying(true);
			} else if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				setDataSource(iAudioListFilePath);
			}

			// 播放当前语音
			try {
				mediaPlayer.prepare();
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			} catch (IOException | IllegalStateException e) {
				// 打不开的文件：释放播放器，下次播放时重新创建
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			// Recorded after the attempt, so even a failed start makes this view the current one.
			mOldAudioImageView = iAudioListImageView;
			mOldPosition = position;
		}
		// 原来播放的而且为当前这个
		else if (mOldAudioImageView != null
				&& mOldAudioImageView.equals(iAudioListImageView)) {
			// Same view again means stop: whichever branch runs, the lines below release the
			// player, reset the view and clear the stored view and position.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				setDataSource(iAudioListFilePath);
				setPlaying(true);
				try {
					mediaPlayer.prepare();
					mediaPlayer.seekTo(0);
					mediaPlayer.start();
				} catch (IOException | IllegalStateException e) {
					e.printStackTrace();
				}
			} else if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
			// 当前的为原来的，停掉当前的音频，自己播放的图象控件归位
			mOldAudioImageView.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			mOldPosition = -1;
			mOldAudioImageView = null;
			isPlay = false;
		}
		return isPlay;
	}

	/**
	 * 停止的时候一定要释放播放器
	 * 
	 * @Title: stopPlay
	 */
	public void stopPlay() {
		// The player is released only while it is playing; a player that is not playing is kept,
		// but the stored view is reset and cleared in every case.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			setPlaying(false);
		}
		if (mOldAudioImageView != null) {
			mOldAudioImageView.reset();
			mOldAudioImageView = null;
		}
	}

	/**
	 * 监听音阶结束时的方法
	 * 
	 * @Title: completion
	 */
	public void completion() {
		// Must be called after mediaPlayer is assigned. On completion the listener releases the
		// shared player, resets the last view and clears it, so the next startPlay takes the first
		// branch.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				if (mOldAudioImageView != null) {
					mOldAudioImageView.reset();
					mOldAudioImageView = null;
				}
				setPlaying(false);
			}
		});
	}

	/**
	 * Failures are only logged; the caller's prepare then fails and drops the player.
	 */
	public void setDataSource(String iAudioListFilePath) {
		try {
			mediaPlayer.setDataSource(iAudioListFilePath);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取播放进度
	 * 
	 * @return 0为无线程
	 * @Title: getProgress
	 */
	public int getProgress() {
		// Gives the position in milliseconds of the playing clip, or 0 when there is no player or
		// it is not playing; exceptions are logged and leave 0.
		int currentPosition = 0;
		if (mediaPlayer != null) {
			try {
				if (!mediaPlayer.isPlaying()) {
					Log.d("strTag", "strTag播放器停止播放,跳过获取位置");
					return currentPosition;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mediaPlayer != null) {
				try {
					currentPosition = mediaPlayer.getCurrentPosition();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return currentPosition;
	}

	/**
	 * 获取播放最大值
	 * 
	 * @return 0为无线程
	 * @Title: getMax
	 */
	public int getMax() {
		// Duration in milliseconds of the loaded clip, or 0 when there is no player or the call
		// throws.
		int max = 0;
		if (mediaPlayer == null) {
			return max;
		} else {
			try {
				max = mediaPlayer.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return max;
	}
	
	/**
	 * Static so it can run without an instance; mkdirs also creates missing parent folders.
	 */
	public static void checkSDCardFolder() {
		File folder = new File(Const.ZINE_AUDIO_RECORD_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

}
