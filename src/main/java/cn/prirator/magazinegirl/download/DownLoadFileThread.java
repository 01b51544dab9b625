/*
 * Downloads one magazine on a pool thread, resuming from whatever bytes are already on disk, and
 * reports progress by posting Messages to a Handler using the what codes declared below. For an
 * ordinary magazine, download() first has the server check the partial file through
 * checkSectionFile, which may truncate or delete it, then resumes with an HTTP Range request and
 * installs the result through IDFParse. For an H5 magazine it walks the session list, fetching
 * each pending section into its own file with downloadH5, unzipping it and reporting per-section
 * state; only the first CHECKSECTIONNUM+1 sections count toward finishing. The pause flag, set by
 * switchTo, quit and the error paths, is checked between reads, and downloadInfo is one object
 * reused across most progress messages.
 */
package cn.prirator.magazinegirl.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.prirator.magazinegirl.YohoZineApplication;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.MagazineSession;
import cn.prirator.magazinegirl.request.CheckMagazineFileRequest;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.IDFParse;
import cn.prirator.magazinegirl.util.NetWorkUtil;
import cn.prirator.magazinegirl.util.PublicFunction;
import cn.prirator.magazinegirl.util.SystemLogUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 单个下载线程
 */

public class DownLoadFileThread implements Runnable,IDownloadSwitch{
	/**
	 * Number of trailing slices hashed when checking a partial file; CHECKSECTIONNUM+1 (6) is also
	 * how many H5 sections must complete before mIsFinished is set.
	 */
	private static final int CHECKSECTIONNUM = 5; //检测碎片文件的个数
	/**
	 * Values for Message.what on messages posted to handler.
	 */
	public static final int CONNECTING = 0;
	public static final int DOWNLOADING = 1;
	public static final int START = 2;
	public static final int PAUSE = 3;
	public static final int FINISHED = 4;
	public static final int ISUNCOMPRESS = 5;
	public static final int ERROR = 6;
	public static final int INSTALLERROR = 7;
	public static final int CLEARTHREAD = 8;
	public static final int UPDATE_SECTION_DOWNLOAD_STATES = 9;
	public static final int UPDATE_SECTION_PAUSE_DOWNLOAD_BYTES = 10;
	/**
	 * Reused and mutated for START, DOWNLOADING, FINISHED, ISUNCOMPRESS and INSTALLERROR messages,
	 * so a receiver holding an earlier message sees later changes; ERROR and the section-update
	 * messages build fresh instances.
	 */
	private DownLoadInfo downloadInfo = new DownLoadInfo();
	private String strUrl;
	private boolean pause;
	/**
	 * Reassigned by download() and by every downloadH5 call, so the checking helpers always act on
	 * whichever file was set last.
	 */
	private File file;
	private Magazine magazine;
	/**
	 * Bytes already on disk for the current file; used both as the Range start offset and as the
	 * progress numerator.
	 */
	private long downloadedSize;
	private Handler handler;
	/**
	 * Once true, downloadH5 still fetches data but sends no START, DOWNLOADING, pause-byte or
	 * ERROR messages, and its error path is skipped.
	 */
	private boolean mIsFinished = false;
	private Context mContext;
	/**
	 * Result of IDFParse.parseTheVideoAndMusic; 0 leads to ISUNCOMPRESS, any other value to
	 * INSTALLERROR.
	 */
	private int installSuccessFlag;
	
	public DownLoadFileThread(Context context, Magazine magazine,Handler handler){//杂志文件下载
		this.magazine = magazine;
		strUrl = Const.DOWNLOADMAGAZINE_URL + magazine.getId();
		this.handler = handler;
		mContext = context;
	}
	/**
	 * If pause was already set before the pool ran this, nothing is downloaded and no message is
	 * sent.
	 */
	public void run() {
		if(!pause){
			download();
		}
	}
	
	/**
	 * Toggles, so two calls restore the previous state; a running loop only notices at its next
	 * read.
	 */
	public void switchTo(){
		pause = !pause;
	}
	
	public void quit(){
		pause = true;
	}
	
	public void setFinished(){
		this.mIsFinished = true;
	}
	
	/**
	 * Picks a check by partial size: up to 10240 bytes the whole file is hashed and checked with
	 * one GET; from 10241 to 102400 bytes five slices of size/10 are checked; above that five
	 * 10240-byte slices. An empty or missing file is not checked.
	 */
	private void checkSectionFile(){
		downloadedSize = FileUtil.getFileSize(file);
		if(downloadedSize > 0 && downloadedSize <= 10240){//断点小于10K的话一次检测
			byte[] bytes = new byte[(int) downloadedSize];
			try {
				InputStream in = new FileInputStream(file);
				in.read(bytes,0,(int)downloadedSize);
				String md5Value = PublicFunction.encryptBytesToMd5(bytes, "");
				CheckMagazineFileRequest mCheckMagazineFileRequest = new CheckMagazineFileRequest(magazine.getId(),"0",(int) downloadedSize,md5Value,null);
				NetWorkUtil mNetWorkUtil = new NetWorkUtil();
				mNetWorkUtil.httpGet(mCheckMagazineFileRequest);
				JSONObject mJsonObject = mCheckMagazineFileRequest.getmResponse();
				if(mJsonObject != null){
					int status = mJsonObject.optInt("status", 0);
					String failInfo = mJsonObject.optString("failInfo");
					// A non-zero status means the server rejected the prefix, so the partial file
					// is deleted and none of its bytes are reused.
					if(status != 0){
						Log.v("checkfile_failInfo", failInfo);
						file.delete();
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(downloadedSize > 10240 && downloadedSize <= 102400){//断点大于10K,小于100K
			// Example: 51200 bytes gives 5120-byte slices, so the five slices cover the last 25600
			// bytes.
			int perSectionSize = (int) (downloadedSize/10);
			validateSectionFile(perSectionSize);
		}else if(downloadedSize > 102400){//断点大于100K
			int perSectionSize = 10240;//定长为10k
			validateSectionFile(perSectionSize);
		
		}
	}
	
	/**
	 * Posts the slice descriptors and reads back a parallel status array; index 0 is the slice at
	 * the very end of the file and higher indices lie further toward its start.
	 */
	private void validateSectionFile(int perSectionSize){
		JSONArray arrayObj = makeCheckSectionFile(perSectionSize,downloadedSize);
		CheckMagazineFileRequest mCheckMagazineFileRequest = new CheckMagazineFileRequest(arrayObj.toString());
		NetWorkUtil mNetWorkUtil = new NetWorkUtil();
		mNetWorkUtil.httpPost(mCheckMagazineFileRequest, Const.url_config);
		JSONArray jsonArrResponse = mCheckMagazineFileRequest.getArrayResponse();
		// Ends up holding the highest failing index, i.e. the failing slice nearest the file
		// start, which marks where untrusted data begins.
		int theLastedErroIndex = -1;
		if(jsonArrResponse != null && jsonArrResponse.length() > 0){
			int arrayLength = jsonArrResponse.length();
			for(int i=0;i<arrayLength;i++){
				JSONObject mJsonObject = jsonArrResponse.optJSONObject(i);
				if(mJsonObject != null){
					int status = mJsonObject.optInt("status", 0);
					String failInfo = mJsonObject.optString("failInfo");
					if(status != 0){
						theLastedErroIndex = i;
						Log.v("checkfile_failInfo", failInfo);
					}
				}
			}
			if(theLastedErroIndex != -1){
				if(theLastedErroIndex < arrayLength-1){
					// 截掉最后一个出错分片之后的数据
					long leftSize = downloadedSize - (theLastedErroIndex + 1) * perSectionSize;
					FileChannel fc = null;
					RandomAccessFile rf = null;
					try {
						rf = new RandomAccessFile(file,"rw");
						fc = rf.getChannel();
						fc.truncate(leftSize);
			    	}catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						if(fc != null){
							try {
								fc.close();
							}catch (IOException e) {
								e.printStackTrace();
							}
						}
						if(rf != null){
							try {
								rf.close();
							}catch (IOException e) {
								e.printStackTrace();
							}
						}
			    	}
					
				}else{
					// When the furthest checked slice fails, no checked slice is kept, so the
					// whole file is removed.
					file.delete();
				}
			}
		}
	}
	
	/**
	 * Builds one entry per slice, walking backward from the end: slice i starts at fileSizes -
	 * (i+1)*perSectionSize. Example: 51200 bytes with 5120-byte slices gives starts 46080, 40960,
	 * 35840, 30720, 25600. A slice whose read or JSON put throws is left out of the array.
	 */
	private JSONArray makeCheckSectionFile(int perSectionSize,long fileSizes){
		 JSONArray arrayObj = new JSONArray();
		 for(int i=0;i<CHECKSECTIONNUM;i++){
			JSONObject obj = new JSONObject();
			int startIndex = (int)(fileSizes - (i+1)*perSectionSize);
			RandomAccessFile rf = null;
			try {
				byte[] bytes = new byte[perSectionSize];
				rf = new RandomAccessFile(file,"rw");
				rf.seek(startIndex);
				rf.read(bytes,0,perSectionSize);
				String md5Value = PublicFunction.encryptBytesToMd5(bytes, "");
				obj.put("magazineID", magazine.getId());
				obj.put("startIndex", startIndex);
				obj.put("checkLength", perSectionSize);
				obj.put("md5Value", md5Value);
				arrayObj.put(obj);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				try {
					if(rf != null){
						rf.close();
	               }
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		  }
		return arrayObj;
	}
	
	/**
	 * Two paths: H5 magazines are fetched section by section and return early; others go through
	 * check, resume and install of a single file.
	 */
	private void download(){
		if(magazine.getIsH5()==1){
			long h5HasDownLoadTotalByte = 0;
			long magTotalByte = getH5DownLoadTotalByte(magazine);
			int downCount = 0;
			// State 0 means pending and is downloaded; state 1 means already done and only its
			// bytes and count are added; other states are skipped and do not advance downCount.
			List<MagazineSession> lsSection = magazine.getLsMagSession();
			for(int i=0; i < lsSection.size(); i++){
				if(pause)
					break;
				MagazineSession section = lsSection.get(i);
				if(section.getDownLoadState()==0){
					// downloadH5 returns 0 on pause or failure, so the running total only grows by
					// completed sections.
					h5HasDownLoadTotalByte += downloadH5(magTotalByte,section,h5HasDownLoadTotalByte,downCount,lsSection.size());
					downCount++;
					
		        }else if(section.getDownLoadState()==1){
		    	   h5HasDownLoadTotalByte += section.getSectionBytes();
		    	   downCount++;
		        }
				
			}
			// Sends a final FINISHED flagged as H5, using the total of the first counted sections.
			if(!pause){
				this.downloadInfo.setH5(true);
				downLoadFinished(magTotalByte,true);
			}
			return;
		}
		
		HttpURLConnection conn = null;
		HttpURLConnection conn1 = null;
		RandomAccessFile output = null;
		InputStream input = null;
		file = FileUtil.createFile(Const.SOURCE + magazine.getId() + ConfigManager.ZINE_SUFFIX);
		// If the file cannot be created the method returns without posting any message.
		if(file != null){
			checkSectionFile();
		}else{
			return ;
		}
		downloadedSize = FileUtil.getFileSize(file);
		// A file already at full size skips the network: FINISHED is posted and installation runs
		// straight away.
		if(magazine.getIsUncompress()==0 && downloadedSize == magazine.getTotalBytes()){
			Message msg4 = new Message();
			msg4.what =FINISHED;
			this.downloadInfo.setMagazineId(magazine.getId());
			msg4.obj = this.downloadInfo;
			handler.sendMessage(msg4);
			long startInstallTime=System.currentTimeMillis();
			SystemLogUtils.writeLog(mContext, "startInstalling", new String[] { magazine.getId(),"idf" });
			installSuccessFlag = IDFParse.parseTheVideoAndMusic(Const.SOURCE + magazine.getId() + ConfigManager.ZINE_SUFFIX);
			SystemClock.sleep(3000);
			if (installSuccessFlag == 0) {
				Message msg5 = new Message();
				msg5.what =ISUNCOMPRESS;
				this.downloadInfo.setMagazineId(magazine.getId());
				msg5.obj = this.downloadInfo;
				handler.sendMessage(msg5);
				long endInstallTime=System.currentTimeMillis();
				// The fixed 3000 ms sleep is subtracted so the logged time covers only parsing.
				long installTime=endInstallTime-startInstallTime-3000;
				SystemLogUtils.writeLog(mContext, "installed", new String[] { magazine.getId(),"idf",String.valueOf(installTime)});
			} else {
				Message msg7 = new Message();
				msg7.what =INSTALLERROR;
				this.downloadInfo.setMagazineId(magazine.getId());
				msg7.obj = this.downloadInfo;
				handler.sendMessage(msg7);
				long endInstallTime=System.currentTimeMillis();
				long installTime=endInstallTime-startInstallTime-3000;
				SystemLogUtils.writeLog(mContext, "installFailed", new String[] { magazine.getId(), "idf", String.valueOf(installTime)});
			}
			return;
		}
		
		// A non-positive total from the magazine is replaced below by Content-Length plus the
		// resume offset.
		long totalByte = magazine.getTotalBytes();
		Message msg2 = new Message();
		msg2.what =START;
		// Example: 30000 of 120000 bytes on disk gives a start progress of 25.
		if(magazine.getTotalBytes()>0)
			this.downloadInfo.setmProgress((int) (downloadedSize * 100.0 / magazine.getTotalBytes()));
		this.downloadInfo.setMagazineId(magazine.getId());
		msg2.obj = this.downloadInfo;
		handler.sendMessage(msg2);
		SystemLogUtils.writeLog(mContext, "startDownloading", new String[] { magazine.getId(),"idf",ConfigManager.NET_TYPE});
	try{
		URL url = new URL(strUrl);
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		//不加的话从头开始
		conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
		conn.setRequestProperty("User-Agent", YohoZineApplication.USER_AGENT);
		conn.setDoOutput(true);
		conn.connect();
		if(totalByte <= 0)
			totalByte = conn.getContentLength() + downloadedSize;
		output = new RandomAccessFile(file, "rw");
		input = conn.getInputStream();
		byte tmpBuffer[] = new byte[8192];
		int nRead;
		long lastDowndedSize = downloadedSize;
		output.seek(lastDowndedSize);
		int count = 0;
		// Exits at the total or on pause; a stream ending early throws and takes the ERROR path
		// with the partial file kept.
		while (downloadedSize < totalByte) {
			if(pause)
				break;
			nRead = input.read(tmpBuffer);
			if(nRead == -1)
				throw new IOException("stream ended before " + totalByte + " bytes");
			output.write(tmpBuffer, 0, nRead);
			downloadedSize += nRead;
			count++;
			// DOWNLOADING is posted every 80 reads, i.e. at most every 655360 bytes at 8192 per
			// read; reads may return less.
			if(count == 80 && !pause){
				this.downloadInfo.setMagazineId(magazine.getId());
				int progress = (int) (downloadedSize * 100.0 / totalByte);
				this.downloadInfo.setmProgress(progress );
				this.downloadInfo.setTotalBytes(totalByte);
				Message msg1 = new Message();
				msg1.what =DOWNLOADING;
				msg1.obj = this.downloadInfo;
				handler.sendMessage(msg1);
				count = 0;
			}
			SystemClock.sleep(5);
		}
		// A paused exit skips this block, leaving the file partial for the next resume.
		if(downloadedSize == totalByte ){    //发送下载完成消息
			Message msg4 = new Message();
			msg4.what =FINISHED;
			this.downloadInfo.setMagazineId(magazine.getId());
			this.downloadInfo.setTotalBytes(totalByte);
			msg4.obj = this.downloadInfo;
			handler.sendMessage(msg4);
			SystemLogUtils.writeLog(mContext, "downloaded", new String[] { magazine.getId(),"idf",ConfigManager.NET_TYPE});
			SystemLogUtils.writeLog(mContext, "startInstalling", new String[] { magazine.getId(),"idf" });
			// Tells the server the download completed; reading the response code makes the request
			// actually go out.
			conn1 = (HttpURLConnection) new URL(Const.NOTIFYDOWN+magazine.getId()).openConnection();
			conn1.setConnectTimeout(5000);
			conn1.setRequestMethod("GET");
			conn1.setRequestProperty("User-Agent", YohoZineApplication.USER_AGENT);
			conn1.connect();
			conn1.getResponseCode();
            long startInstallTime=System.currentTimeMillis();
            installSuccessFlag = IDFParse.parseTheVideoAndMusic(Const.SOURCE + magazine.getId() + ConfigManager.ZINE_SUFFIX);
		    // Pausing here skips the install result message and log entirely.
		    if(pause)
		        return;
		    SystemClock.sleep(1000);
			if (installSuccessFlag == 0) {
				Message msg5 = new Message();
				msg5.what =ISUNCOMPRESS;
				this.downloadInfo.setMagazineId(magazine.getId());
				msg5.obj = this.downloadInfo;
				handler.sendMessage(msg5);
				long endInstallTime=System.currentTimeMillis();
				long installTime=endInstallTime-startInstallTime-1000;
				SystemLogUtils.writeLog(mContext, "installed", new String[] { magazine.getId(), "idf",String.valueOf(installTime)});
			} else {
				Message msg7 = new Message();
				msg7.what =INSTALLERROR;
				this.downloadInfo.setMagazineId(magazine.getId());
				msg7.obj = this.downloadInfo;
				handler.sendMessage(msg7);
				long endInstallTime=System.currentTimeMillis();
				long installTime=endInstallTime-startInstallTime-1000;
				SystemLogUtils.writeLog(mContext, "installFailed", new String[] { magazine.getId(),"idf", String.valueOf(installTime)});

			}
		}
		
	}catch(IOException e){
		// Stops this download, drops it from DownloadManager.threadMap and posts ERROR with a
		// fresh info object carrying only the magazine id; the partial file is kept.
		pause = true;
		DownloadManager.threadMap.remove(magazine.getId());
		DownloadThreadPool.getInstance().getPool().submit(this).cancel(true);
		Message msg6 = new Message();
		DownLoadInfo downloadInfo = new DownLoadInfo();
		msg6.what =ERROR;
		downloadInfo.setMagazineId(magazine.getId());
		msg6.obj = downloadInfo;
		handler.sendMessage(msg6);
	}finally{
		if(output != null){
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(input != null){
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if(conn1 != null){
			conn1.disconnect();
		}
		if(conn != null){
			conn.disconnect();
		}
	}
		
		}
	
	
	/**
	 * [h5分片下载]
	 *
	 */
     public long downloadH5(long magTotalByte, MagazineSession section,long h5HasDownLoadTotalByte,int downCount,int magSectionTotalSize){
    	 
    	 // Returns the section's final byte count on success and 0 on pause or failure. Each
    	 // section resumes from its own file, named from the magazine id and section id.
    	 long retDownedSize = 0;
    	 file = FileUtil.createFile(Const.SOURCE + magazine.getId() +"-"+ section.getSectionId() + ConfigManager.SECTION_SUFFIX);
			
			downloadedSize = FileUtil.getFileSize(file);
			
			long totalByte;
			
			HttpURLConnection conn = null;
			HttpURLConnection conn1 = null;
			RandomAccessFile output = null;
			InputStream input = null;
			// Evaluated before fetching: if downCount already reached the threshold, this section
			// downloads silently without UI messages.
			setH5DownLoadFinished(magSectionTotalSize,downCount);
			if(!mIsFinished){
				Message msg2 = new Message();
				msg2.what =START;
				this.downloadInfo.setH5(true);
				this.downloadInfo.setMagazineId(magazine.getId());
				msg2.obj = this.downloadInfo;
				handler.sendMessage(msg2);
			}
			
		try{
			URL url = new URL(section.getSectionAddress());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			//不加的话从头开始
			conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
			conn.setRequestProperty("User-Agent", YohoZineApplication.USER_AGENT);
			conn.setDoOutput(true);
			conn.connect();
			int contentLength = conn.getContentLength();
			// Content-Length counts only the remaining range, so the resume offset is added; 4000
			// on disk plus 6000 remaining gives 10000.
			totalByte = contentLength + downloadedSize;
			output = new RandomAccessFile(file, "rw");
			conn.getResponseCode();
			input = conn.getInputStream();
			byte tmpBuffer[] = new byte[8192];
			int nRead;
			long lastDowndedSize = downloadedSize;
			output.seek(lastDowndedSize);
			int count = 0;
			while (downloadedSize < totalByte) {
				if(pause)
					break;
				nRead = input.read(tmpBuffer);
				// An early stream end records the resume point and throws EOFException, which the
				// catch block uses to keep the partial file.
				if(nRead == -1){
					//保留已下载的部分,下次从断点继续
					if(!mIsFinished)
						UpdateSectionDownPauseByte(magazine.getId(),section.getSectionId()+"",downloadedSize);
					throw new EOFException("stream ended before " + totalByte + " bytes");
				}
				output.write(tmpBuffer, 0, nRead);
				downloadedSize += nRead;
				count++;
		    	if(count == 80 && !pause && !mIsFinished){
					this.downloadInfo.setMagazineId(magazine.getId());
					// Progress spans the whole counted magazine: 400000 bytes from earlier
					// sections plus 100000 here over 1000000 gives 50.
					int progress = (int) ((downloadedSize + h5HasDownLoadTotalByte) * 100.0 / magTotalByte);
					this.downloadInfo.setmProgress(progress );
					this.downloadInfo.setTotalBytes(magTotalByte);
					
					Message msg1 = new Message();
					msg1.what =DOWNLOADING;
					msg1.obj = this.downloadInfo;
					handler.sendMessage(msg1);
					count = 0;
			   }
			   SystemClock.sleep(5);
			}
			// On pause the reached byte count is reported so the section can resume from it later.
			if(pause){
				if(downloadedSize < totalByte && !mIsFinished){
					  UpdateSectionDownPauseByte(magazine.getId(),section.getSectionId()+"",downloadedSize);
				}
			}else{
				try {
					// The section file is an archive: it is unzipped into the section directory
					// and deleted whether or not unzipping succeeds; an unzip failure is rethrown
					// as IOException to reach the error path.
					FileUtil.UnZipFolder(file.toString(), FileUtil.createAndGetSectionFilePath(magazine.getId(), section.getSectionId()+""));
				} catch (Exception e) {
					e.printStackTrace();
					throw new IOException(e);
				} finally {
					try {
						FileUtil.deleteFile(file.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Marks the section done; the only caller passes 0 as the byte count.
				UpdateSectionDownState(magazine.getId(),section.getSectionId()+"",0);
				// Posts FINISHED only when this section is the one that reaches the threshold.
				downLoadFinishedAction(magSectionTotalSize,downCount,magTotalByte,true);
				retDownedSize = downloadedSize;
			}
			
		 }catch(IOException e){
			    // After an error other than EOFException the section file is deleted so the next
			    // attempt starts from zero; once mIsFinished is set, errors only return 0.
			    retDownedSize = 0;
			   System.out.println("exception....");
				if(!mIsFinished){
					pause = true;
					DownloadManager.threadMap.remove(magazine.getId());
					DownloadThreadPool.getInstance().getPool().submit(this).cancel(true);
					Message msg6 = new Message();
					DownLoadInfo downloadInfo = new DownLoadInfo();
					msg6.what =ERROR;
					downloadInfo.setMagazineId(magazine.getId());
					msg6.obj = downloadInfo;
					handler.sendMessage(msg6);
					try {
						if(!(e instanceof EOFException))
						  FileUtil.deleteFile(file.toString());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
		}finally{
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn1 != null){
				conn1.disconnect();
			}
			if(conn != null){
				conn.disconnect();
			}
		}
	  return retDownedSize;
    }
     
     /**
      * The threshold is all sections when there are at most 6, otherwise 6. Example: 10 sections
      * and downCount 6 sets mIsFinished.
      */
     public void setH5DownLoadFinished(int magSectionTotalSize,int downCount){
     	if(magSectionTotalSize<=CHECKSECTIONNUM+1){
     		if(downCount==magSectionTotalSize){
     			mIsFinished = true;
     		}
     	}else{
     		if(downCount==CHECKSECTIONNUM+1){
     			mIsFinished = true;
     		}
     	}
     }
     
     /**
      * Carries the total and the unzip flag on the shared info object.
      */
     public void downLoadFinished(long totalBytes,boolean isUnzip){
			Message msg4 = new Message();
			msg4.what =FINISHED;
			this.downloadInfo.setMagazineId(magazine.getId());
			this.downloadInfo.setTotalBytes(totalBytes);
			this.downloadInfo.setUnzip(isUnzip);
			msg4.obj = this.downloadInfo;
			handler.sendMessage(msg4);
     }
     
     /**
      * Sums bytes of the sections that count toward finishing: all of them when there are at most
      * 6, otherwise indices 0 to 5, since the loop breaks after adding index CHECKSECTIONNUM.
      */
     public long getH5DownLoadTotalByte(Magazine mag){
    	 long totalByte = 0;
    	 List<MagazineSession> lsSection = mag.getLsMagSession();
    	 if(lsSection.size()<=CHECKSECTIONNUM+1){
    		 for(MagazineSession section : lsSection){
    			 totalByte += section.getSectionBytes();
    		 }
    	 }else{
    		 for(int i=0;i<lsSection.size();i++){
    			 totalByte += lsSection.get(i).getSectionBytes();
    			 if(i==CHECKSECTIONNUM){
    				 break;
    			 }
    		 }
    	 }
    	 return totalByte;
     }
     
     /**
      * Posts the resume offset for one section together with the magazine's total bytes, using the
      * magazine field for the id.
      */
     private void UpdateSectionDownPauseByte(String magId,String sectionId,long downLoadByte){
    	    Message msg = new Message();
			DownLoadInfo downloadInfo = new DownLoadInfo();
			msg.what =UPDATE_SECTION_PAUSE_DOWNLOAD_BYTES;
			downloadInfo.setMagazineId(magazine.getId());
			downloadInfo.setSectionId(sectionId);
			downloadInfo.setH5DownLoadByte(downLoadByte);//接下来继续下载的起点或暂停的时的位置
			downloadInfo.setTotalBytes(magazine.getTotalBytes());
			msg.obj = downloadInfo;
			handler.sendMessage(msg);
     }
     
     /**
      * Posts a section state update; no total bytes are attached.
      */
     private void UpdateSectionDownState(String magId,String sectionId,long downLoadByte){
    	    Message msg = new Message();
			DownLoadInfo downloadInfo = new DownLoadInfo();
			msg.what =UPDATE_SECTION_DOWNLOAD_STATES;
			downloadInfo.setMagazineId(magazine.getId());
			downloadInfo.setSectionId(sectionId);
			downloadInfo.setH5DownLoadByte(downLoadByte);//接下来继续下载的起点或暂停的时的位置
			msg.obj = downloadInfo;
			handler.sendMessage(msg);
     }
     
    /**
     * Uses downCount+1 because it runs after the current section completes but before download()
     * increments downCount.
     */
    public void downLoadFinishedAction(int magSectionTotalSize,int downCount,long totalBytes,boolean isUnzip){
    	if(magSectionTotalSize<=CHECKSECTIONNUM+1){
    		if((downCount+1)==magSectionTotalSize){
    			mIsFinished = true;
    			downLoadFinished(totalBytes,isUnzip);
    		}
    	}else{
    		if((downCount+1)==CHECKSECTIONNUM+1){
    			mIsFinished = true;
    			downLoadFinished(totalBytes,isUnzip);
    		}
    	}
    }
    
    /**
     * Messages sent after this call go to the new handler, including those from a download already
     * running.
     */
    public void setHandler(Handler handler){
    	this.handler = handler;
    }
	
}
