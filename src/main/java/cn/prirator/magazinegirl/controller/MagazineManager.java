/*
 * Moves magazine data between network requests and the local magazine database for the app's
 * screens. Most fetch methods build a request object and run it through one shared NetWorkUtil.
 * They treat a null or empty error string as success, store the result through DAOFactory, and
 * then read the rows back from the database. One lazily created instance keeps the Context and
 * Handler, so callers must set them with setContext and setHandler before any database, download
 * or preferences call. Downloads go through a single DownloadManager made on first use, and
 * category counts are read from categoryCountMap and cached in shared preferences.
 */
package cn.prirator.magazinegirl.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import cn.prirator.magazinegirl.download.DownloadManager;
import cn.prirator.magazinegirl.factory.DAOFactory;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.Magazine.MagazineType;
import cn.prirator.magazinegirl.request.CheckNewVersionRequest;
import cn.prirator.magazinegirl.request.GetCategoryMagRequest;
import cn.prirator.magazinegirl.request.GetMagazineForLibRequest;
import cn.prirator.magazinegirl.request.NewValidateIdsRequest;
import cn.prirator.magazinegirl.request.ReaderFeedbackRequest;
import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.Const;
import cn.prirator.magazinegirl.util.FileUtil;
import cn.prirator.magazinegirl.util.NetWorkUtil;
import cn.prirator.magazinegirl.util.imageload.GoogleUtils;
import cn.yohoutils.Model.VersionBaseInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MagazineManager {
	
	/**
	 * Created on the first call to downLoadMagazine or pausedDownLoad with the handler current at
	 * that moment; later calls pass in mHandler again.
	 */
	private  DownloadManager mDownloadManager ;
	private  Context mContext;
	private  Handler mHandler;
	Dialog dialog = null;
	/**
	 * Each holds the last count returned by its getter.
	 */
	private  String fashionCount = "0";
	private  String specialCount = "0";
	private NetWorkUtil mNetWorkUtil ;
	/**
	 * Keys are the string form of MagazineType.intOf for a type. This class only reads the map.
	 */
	public Map<String, String> categoryCountMap;//<category type, count>
	
	public static MagazineManager getInstance(){
		return MagazineManagerHolder.nManager;
	}
	
	/**
	 * Holder idiom: the JVM builds the instance when getInstance first loads this class, and class
	 * initialisation keeps it to one instance.
	 */
	private static class MagazineManagerHolder{
		static MagazineManager nManager = new MagazineManager();
	}
	
	private  MagazineManager(){
		mNetWorkUtil=new NetWorkUtil();
		categoryCountMap = new HashMap<String, String>();
	}
	
	/**
	 * The same handler is also passed to DownloadManager.setAllThreadHandler, not just stored
	 * here.
	 */
	public  void setHandler(Handler handler){
		 this.mHandler = handler;
		 DownloadManager.setAllThreadHandler(handler);
	}	
	
	public  void setContext(Context context){
		 this.mContext = context;
	}	
	
	public  void checkSDCardFolder(){
		FileUtil.checkSDCardFolder();
		
	}
	
	/**
	 * Returns the ids the server lists in its answer when the request's error string is null or
	 * empty, and an empty list otherwise, so a failed request marks nothing as invalid. The
	 * context parameter is not used; the DAO calls elsewhere use the field.
	 */
	public List<String> getInValidateIds(List<String> infos, Context mContext){
		List<String> inValidateIds = new ArrayList<String>();
		
		NewValidateIdsRequest mValidateIdsRequest = new NewValidateIdsRequest(infos);
		mNetWorkUtil.httpPost(mValidateIdsRequest, "http://h5api.example/index.php");
		if(mValidateIdsRequest.getmErrorInfo()==null || "".equals(mValidateIdsRequest.getmErrorInfo())){
			inValidateIds = mValidateIdsRequest.getInValidateIds();
		}
		
		return inValidateIds;
	}
	
	/**
	 * Null or empty input does nothing. Database rows for each invalid id are deleted first, then
	 * the same id list goes to DeleteFilesThread on a new thread, so file removal runs off the
	 * calling thread.
	 */
	public  void validateMagazines(List<String> magazineIds, Context context) {
		if(magazineIds != null && magazineIds.size() > 0){
			List<String> inValidateIds = getInValidateIds(magazineIds, context);
			if(inValidateIds != null && inValidateIds.size() > 0){
				for(String magazineId : inValidateIds){
					DAOFactory.getIMagazineDAOInstance(mContext).deleteMagazine(magazineId);

				}
				DeleteFilesThread dfThread = new DeleteFilesThread(inValidateIds);
				Thread thread = new Thread(dfThread);
				thread.start();
			}
			
		}
		
	}

	public  List<Magazine> getAllMagazinesFromDB() {
		List<Magazine> magazines = new ArrayList<Magazine>();
		// The empty list is replaced, so callers get exactly what the DAO returns.
		magazines = DAOFactory.getIMagazineDAOInstance(mContext).findAllMagazine();
		return magazines;
	}
	
	public  List<String> getAllIdsFromDB() {
		List<String> ids = new ArrayList<String>();
		ids = DAOFactory.getIMagazineDAOInstance(mContext).findAllIds();
		return ids;
	}
	
	public List<Magazine> getOneCategoryMagFromDB(String magazineType, String releaseDateBefore, int expectedMagazineCount) {
		List<Magazine> magazines = new ArrayList<Magazine>();
		magazines = DAOFactory.getIMagazineDAOInstance(mContext).findMagazinesByType(magazineType, releaseDateBefore, expectedMagazineCount);
		return magazines;
	}
	
	/**
	 * Whatever the network outcome, the result is the database query with the same filters. When
	 * the request fails, the caller still gets the stored magazines. The parameter order differs
	 * from getOneCategoryMagFromDB.
	 */
	public List<Magazine> getOneCategoryMag(String releaseDateBefore, int expectedMagazineCount, String magazineType) {
		
    	List<Magazine> magazines = null;
    	GetCategoryMagRequest gcmRequest = new GetCategoryMagRequest(releaseDateBefore, expectedMagazineCount, magazineType);
            mNetWorkUtil.httpGet(gcmRequest);
    	if(gcmRequest.getmErrorInfo() == null || "".equals(gcmRequest.getmErrorInfo())){
    		magazines  = gcmRequest.getMagazineList();
    	}
    	if(magazines != null){
    		DAOFactory.getIMagazineDAOInstance(mContext).updateOrInsertList(magazines);
    		
    	}
    	
    	return DAOFactory.getIMagazineDAOInstance(mContext).findMagazinesByType(magazineType, releaseDateBefore, expectedMagazineCount);
    	
	}
	
	public List<Magazine> getMineMagazinesFromDB(){
		List<Magazine> magazines = new ArrayList<Magazine>();
		magazines = DAOFactory.getIMagazineDAOInstance(mContext).findMineMagazines();
		
		return magazines;
	}
	
	// needs the magazine size (MB) plus a 10 MB margin, less any partly downloaded file
	private  boolean isStorageSpaceEnough(Magazine magazine){
		File src = new File(Const.SOURCE);
		long usbSpace = GoogleUtils.getUsableSpace(src);
		String sizeInMB = magazine.getIdfSize();
		if(sizeInMB == null || "".equals(sizeInMB)){
			sizeInMB = magazine.getSize();
			if(sizeInMB == null || "".equals(sizeInMB)){
				sizeInMB = "50";
			}
		}
		// Pattern "0" rounds the float to a whole number with no grouping or exponent, so
		// Long.parseLong can read it. Example: size "20" gives 20971520 + 10485760 = 31457280
		// bytes. With 30000000 usable this fails the first test; a 5000000-byte partial file
		// lowers the need to 26457280, so the method returns true. A size that is not a number
		// makes Float.parseFloat throw.
		DecimalFormat df = new DecimalFormat("0");
		float size = (1024*1024*Float.parseFloat(sizeInMB));
		long magazineSize = Long.parseLong(df.format(size))+(5*1024*1024*2);
		if(usbSpace<=magazineSize){
			// The partial file is subtracted only after the first test fails.
			File tmp = new File(Const.SOURCE+magazine.getId()+ConfigManager.ZINE_SUFFIX);
			long tmpSize = FileUtil.getFileSize(tmp);
			magazineSize -= tmpSize;
			if(usbSpace<=magazineSize){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The handler is set again on each call because setHandler may have replaced mHandler after
	 * the manager was built. When space is short, a toast is shown and no thread starts.
	 */
	public  void downLoadMagazine(Magazine magazine) {
		if(mDownloadManager == null){
			mDownloadManager = new DownloadManager(mContext, mHandler);
		}
		if(isStorageSpaceEnough(magazine)){
			mDownloadManager.setHandler(mHandler);
			mDownloadManager.newDownloadThread(magazine);
		}else{
			Toast.makeText(mContext, "存储空间不足，请检查", Toast.LENGTH_SHORT).show();
		}
	}		
	

	/**
	 * Same lazy creation as downLoadMagazine, but there is no storage check.
	 */
	public  void pausedDownLoad(Magazine magazine, boolean isFullPage) {
		if(mDownloadManager == null){
			mDownloadManager = new DownloadManager(mContext, mHandler);
		}
		mDownloadManager.setHandler(mHandler);
		mDownloadManager.pausedDownLoad(magazine, isFullPage);
		
	}

	/**
	 * Marks both the regular and the H5 thread statuses as paused in the database.
	 */
	public  void updateThreadStatusToPaused() {
		DAOFactory.getIMagazineDAOInstance(mContext).updateThreadStatusToPaused();
		DAOFactory.getIMagazineDAOInstance(mContext).updateH5ThreadStatusToPaused();
	}

	/**
	 * Uses the mContext parameter, not the field, for every DAO call. On success it returns the
	 * database rows for the ids the server sent, read back after the upsert.
	 */
	public List<Magazine> getFirstThreeMags(int count, String magazineType, String lastTime, String startTime, Context mContext) {
		List<Magazine> tfMagazines  = null;
    	GetMagazineForLibRequest gcmRequest = new GetMagazineForLibRequest(count, magazineType, lastTime, startTime);
    	mNetWorkUtil.httpGet(gcmRequest);
    	if(gcmRequest.getmErrorInfo() == null || "".equals(gcmRequest.getmErrorInfo())){
    		tfMagazines  = gcmRequest.getFirstThreeMags();
    	}
    	List<String> ids = new ArrayList<String>();
    	if(tfMagazines != null){
    		// Sections are stored before the magazines, so a shelf that reads the database
    		// meanwhile never gets an H5 magazine without its sections.
    		for(int index = 0; index < tfMagazines.size(); index++){
    			Magazine magazine = tfMagazines.get(index);
    			DAOFactory.getIMagazineDAOInstance(mContext).addMagazineSection(magazine.getId(),magazine.getLsMagSession());
    			ids.add(magazine.getId());
    		}
    		DAOFactory.getIMagazineDAOInstance(mContext).updateOrInsertList(tfMagazines);
    		return DAOFactory.getIMagazineDAOInstance(mContext).findMagzinesByIDS(ids);
    	}else{
    		// The request failed or brought no list: the stored magazines of this type stand in.
    		return getFirstThreeMagsFromDB(count, magazineType);
    	}
    	
	}
	
	/**
	 * Unlike getFirstThreeMags, magazines are upserted before their sections and there is no
	 * database fallback. On a request error the list stays empty, so it returns what
	 * findMagzinesByIDS gives for no ids.
	 */
	public List<Magazine> getFirstThreeMagsForMore(int count, String magazineType, String lastTime, String startTime, Context mContext) {
		List<Magazine> tfMagazines  = new ArrayList<Magazine>();
    	GetMagazineForLibRequest gcmRequest = new GetMagazineForLibRequest(count, magazineType, lastTime, startTime);
    	mNetWorkUtil.httpGet(gcmRequest);
    	if(gcmRequest.getmErrorInfo() == null || "".equals(gcmRequest.getmErrorInfo())){
    		tfMagazines  = gcmRequest.getFirstThreeMags();
    	}
    	List<String> ids = new ArrayList<String>();
    	if(tfMagazines != null){
    		DAOFactory.getIMagazineDAOInstance(mContext).updateOrInsertList(tfMagazines);
    		for(int index = 0; index < tfMagazines.size(); index++){
    			Magazine magazine = tfMagazines.get(index);
    			DAOFactory.getIMagazineDAOInstance(mContext).addMagazineSection(magazine.getId(),magazine.getLsMagSession());
    			ids.add(magazine.getId());
    		}
    		return DAOFactory.getIMagazineDAOInstance(mContext).findMagzinesByIDS(ids);
    	}else{
    		// Reached only when the request succeeded but carried a null list; that null is
    		// returned.
    		return tfMagazines;
    	}
    	
	}
	
	/**
	 * Walks all stored magazines in DAO order. It keeps up to num fashion and up to num special
	 * magazines and stops once 2*num are kept. Example with num 3: rows F,F,F,F,S,S,S give fashion
	 * F,F,F (the fourth F is skipped) and special S,S,S. If one type has fewer than num rows, the
	 * whole list is scanned.
	 */
	public  List<Magazine> getFirstThreeMagsFromDB(int num, String magazineType){
		List<Magazine> fMagazines = new ArrayList<Magazine>();
		List<Magazine> sMagazines = new ArrayList<Magazine>();
		List<Magazine> fTotalMags = new ArrayList<Magazine>();
		int ffindex = 0;
		int ssindex = 0;
		fTotalMags = getAllMagazinesFromDB();
		if(fTotalMags != null){
			for(Magazine magazine : fTotalMags){
				if((ffindex + ssindex) >= (num*2)){
					break;
				}else{
					if(magazine == null){
						continue;
					}
					MagazineType type = magazine.getMagazineType();
					switch (type) {
						case GIRL_FASHION:
							if(ffindex < num){
								fMagazines.add(magazine);
								ffindex++;
							}
							break;
						case GIRL_SPECIAL:
							if(ssindex < num){
								sMagazines.add(magazine);
								ssindex++;
							}
							break;
	
						default:
							break;
					}
				}
			}

		}
		
		// "3" selects fashion, "4" special, and any other value returns null, not an empty list.
		if("3".equals(magazineType)){
			return fMagazines;
		}else if("4".equals(magazineType)){
			return sMagazines;
		}else{
			return null;
		}
	}
	
	/**
	 * Uses the same per-type limits as the other overload but puts both types into one list in the
	 * order they occur. Example with num 2: rows F,F,F,S,S give F,F,S,S, returned at the check
	 * once four are held.
	 */
	public  List<Magazine> getFirstThreeMagsFromDB(int num){
		List<Magazine> fMagazines = new ArrayList<Magazine>();
		List<Magazine> allMagazines = new ArrayList<Magazine>();
		int ffindex = 0;
		int ssindex = 0;
		allMagazines = getAllMagazinesFromDB();
		if(allMagazines != null){
			for(Magazine magazine : allMagazines){
				if((ffindex + ssindex) >= (num*2)){
					return fMagazines;
					
				}else{
					if(magazine == null){
						continue;
					}
					MagazineType type = magazine.getMagazineType();
					switch (type) {
						case GIRL_FASHION:
							if(ffindex < num){
								fMagazines.add(magazine);
								ffindex++;
							}
							break;
						case GIRL_SPECIAL:
							if(ssindex < num){
								fMagazines.add(magazine);
								ssindex++;
							}
							break;
	
						default:
							break;
					}
				}
			}

		}
		
		return fMagazines;
	}
	
	/**
	 * A map value that is non-null and not "0" wins and is saved to preferences. Otherwise the
	 * last saved value is returned, or "0" if none. Example: map "12" saves and returns "12"; a
	 * missing entry returns the saved "12".
	 */
	public String getFashionCount(){
		fashionCount = categoryCountMap.get(MagazineType.intOf(MagazineType.GIRL_FASHION)+"");
		if(fashionCount == null || "0".equals(fashionCount)){
			fashionCount = getMagCountFromShared("fashionCount");
		}else{
			setMagCountFromShared("fashionCount", fashionCount);
		}
		
		return fashionCount;
	}
	
	/**
	 * Same rule as getFashionCount, under the key "specialCount".
	 */
	public String getSpecialCount(){
		specialCount = categoryCountMap.get(MagazineType.intOf(MagazineType.GIRL_SPECIAL)+"");
		if(specialCount == null || "0".equals(specialCount)){
			specialCount = getMagCountFromShared("specialCount");
		}else{
			setMagCountFromShared("specialCount", specialCount);
		}
		
		return specialCount;
	}
	
	private  String getMagCountFromShared(String name){
		// The same file name is used by the setter below.
		SharedPreferences  pre = mContext.getSharedPreferences("magazinecount", Context.MODE_PRIVATE);
		return pre.getString(name, "0");
	}
	
	/**
	 * commit writes synchronously; its boolean result is ignored.
	 */
	private  void setMagCountFromShared(String name, String count){
		SharedPreferences  pre = mContext.getSharedPreferences("magazinecount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(name, count);
		editor.commit();
	}
	
	/**
	 * Returns true only when the request has no error text and the response value is 0. Any error
	 * or other value gives false.
	 */
	public boolean sendReaderFeedback(String content){
		boolean accepted = false;
		ReaderFeedbackRequest mReaderFeedbackRequest = new ReaderFeedbackRequest(content);
		mNetWorkUtil.httpPost(mReaderFeedbackRequest, Const.url_config);
		if(mReaderFeedbackRequest.getmErrorInfo()==null || "".equals(mReaderFeedbackRequest.getmErrorInfo())){
			if(mReaderFeedbackRequest.getResponseValue() == 0){
				accepted = true;
			}else{
				accepted = false;
			}
		}
		
		return accepted;
	}

	/**
	 * Returns null when the request reports an error; no database write is involved.
	 */
	public VersionBaseInfo checkNewVersion(int type) {
		VersionBaseInfo vbInfo = null;
		CheckNewVersionRequest checkNewVRequest = new CheckNewVersionRequest(type);
		mNetWorkUtil.httpGet(checkNewVRequest);
		if(checkNewVRequest.getmErrorInfo() == null || "".equals(checkNewVRequest.getmErrorInfo())){
			vbInfo = checkNewVRequest.getNewVersionInfo();
		}
		
		return vbInfo;
	}
	
}
