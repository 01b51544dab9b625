/*
 * Wraps the magazine DAO so that every database operation runs inside a try/catch/finally. The
 * constructor opens the database through DBService and builds MagazineDAOImpl on that handle. Each
 * method then forwards to that implementation, swallows or logs any exception, and returns a
 * default of false, 0 or null. It closes dbservice in finally, whether the call returned or threw.
 * A few methods first check their input or look the row up, calling the delegate directly, so the
 * close still happens once at the end.
 */
package cn.prirator.magazinegirl.proxy;

import android.content.Context;
import android.util.Log;

import cn.prirator.magazinegirl.DAO.IMagazineDAO;
import cn.prirator.magazinegirl.db.DBService;
import cn.prirator.magazinegirl.impl.MagazineDAOImpl;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.MagazineSession;

import java.util.List;

/**
 * MagazineDAO接口的代理
 * 目的：统一管理db资源的关闭回收
 */
public class MagazineDAOProxy implements IMagazineDAO {
	
	private final static String TAG="MagazineDAOProxy";
	/**
	 * Does the actual queries, working on the database handle that dbservice returned in the
	 * constructor.
	 */
	private IMagazineDAO dao=null;
	/**
	 * Owner of that handle; close() runs in the finally block of every operation below.
	 */
	private DBService dbservice;
	
	/**
	 * The handle is opened here, before any operation runs; the DAO cannot be built without it.
	 */
	public MagazineDAOProxy(Context ctx){
		this.dbservice=new DBService(ctx);
		this.dao=new MagazineDAOImpl(dbservice.getDatabase());
	}
	
	@Override
	public void updateMagazineNeedUpdate(Magazine magazine,
			int newStatus) {
		// Exceptions are dropped without a log, so callers get no signal that the update failed.
		try{
			dao.updateMagazineNeedUpdate(magazine, newStatus);
		}catch (Exception e) {
		
		}
		finally{
		   
		    dbservice.close() ;
		}
	}
	
	@Override
	public List<MagazineSession> findMagazineSectionsByMagId(String magid) {
		// Stays null when the query throws, so callers must check for null rather than for an
		// empty list.
		List<MagazineSession> lsSection = null;
		try{
			lsSection=dao.findMagazineSectionsByMagId(magid);
		}catch (Exception e) {
			
		}
		finally{
			
			dbservice.close();
		}
		return lsSection;
	}
	@Override
	public void updateMagazineSectionDownStates(String magId,
			String secId, String downState, long h5DownloadLength) {
		try{
			dao.updateMagazineSectionDownStates(magId, secId, downState, h5DownloadLength);
		}catch (Exception e) {
		}
		finally{
			dbservice.close();
		}
		
	}
	@Override
	public boolean addMagazineSection(String magId,
			List<MagazineSession> lsMagazineSession) {
		// False both when the delegate reports failure and when it throws.
		boolean isSuccess=false;
		try{
			isSuccess=dao.addMagazineSection(magId, lsMagazineSession);
		}catch (Exception e) {
			
		}
		finally{
		    dbservice.close();
		}
		return isSuccess;
	}

	/**新增杂志
	 * 
	 */
	@Override
	public boolean addMagazine(Magazine magazine){
		boolean flag = false;
		try{
			// Inserts only when no magazine with this id exists, so a duplicate id returns false.
			// The lookup goes to the delegate, not to this proxy, so the database is not closed
			// between the check and the insert.
			if(dao.findMagazineById(magazine.getId())==null){
				flag = dao.addMagazine(magazine);
			}
		}catch(Exception e){
			Log.d(TAG, "addMagazine --->"+magazine.getTitle()+"  failed");
		}finally{
		    dbservice.close();
		}
		return flag;
	}

	/**删除杂志
	 *  
	 */
	@Override
	public boolean deleteMagazine(String mid){
	    boolean flag = false;
		try{

			// An unknown id returns false without attempting the delete.
			if(dao.findMagazineById(mid)!=null){
				flag = dao.deleteMagazine(mid);
			}
		}catch(Exception e){
			Log.d(TAG,"deleteMagazine-->"+mid+"\u3000failed");
		}finally{
		    dbservice.close();
		}
		return flag;
	}

	/**根据id查找杂志
	 * 
	 */
	@Override
	public Magazine findMagazineById(String mid) {
		Magazine magazine=null;
		try{
			// Null when the id is not found or the lookup throws; the two cases cannot be told
			// apart.
			magazine = dao.findMagazineById(mid);
		}catch(Exception e){
			Log.d(TAG, "findMagazineById---->"+mid+" failed");
		}finally{
		    dbservice.close();
		}
		return magazine;
	}

	
	@Override
    public boolean updateH5ThreadStatusToPaused() {
        boolean flag = false;
        
        try{
           flag = dao.updateH5ThreadStatusToPaused();
        }catch(Exception e){
        
        }finally{
            dbservice.close();
        }
        return flag;
    }
	
	@Override
	public boolean updateMagazine(Magazine magazine) {
	    boolean flag = false;
		try{
			// Updates only an existing row; a missing id returns false.
			if(dao.findMagazineById(magazine.getId())!=null){
				flag = dao.updateMagazine(magazine);
			}
		}catch(Exception e){
			Log.d(TAG,"updateMagazine()--> "+magazine.getTitle()+" failed");
		}finally{
		    dbservice.close();
		}
		return flag;
	}

	@Override
	public List<Magazine> findMagazinesByType(String type,String releaseDateBefore,int limit) {
		List<Magazine> list = null;
		try{
			// A null or empty type skips the query and returns null, the same result as a failure.
			if(type!=null && !"".equals(type)){
				list = dao.findMagazinesByType(type,releaseDateBefore,limit);
			}
		}catch(Exception e){
			// Appending "" turns a null exception message into the text "null" for the log call.
			Log.e("error", e.getMessage() + "");
			Log.d(TAG,"QUERY magazineType = "+ type +" failed");
		}finally{
		    dbservice.close();
		}
		return list;
	}

	@Override
	public boolean updateOrInsert(Magazine magazine){
		boolean flag = false;
		try{				
			flag = dao.updateOrInsert(magazine);
		}catch(Exception e){
			Log.d(TAG,magazine.getId()+"---->updateOrInsert failed");
		}finally{
		    dbservice.close();
		}
		return flag;		
	}
	
	/**
	 * 批量插入杂志
	 * @param lsMagazines
	 * @return 影响行数
	 */
	@Override
	public int updateOrInsertList(List<Magazine> lsMagazines){
	    // 0 when the batch throws; otherwise whatever count the delegate reports.
	    int influenceLineNumber = 0;
		try{			
			influenceLineNumber = dao.updateOrInsertList(lsMagazines);
		}catch(Exception e){
		}finally{
		    dbservice.close();
		}
		return influenceLineNumber;		
	}
	
	@Override
	public boolean updateDownloadStatus(Magazine magazine) {
	    boolean flag = false;
		try{				
			flag = dao.updateDownloadStatus(magazine);
		}catch(Exception e){
			// Unlike most methods here, the failure is printed as a stack trace rather than logged
			// with TAG.
			e.printStackTrace();
		}finally{
		    dbservice.close();
		}
		return flag;
	}

	@Override
	public boolean updateCompressStatus(Magazine magazine) {
	    boolean flag = false;
		try{
			flag = dao.updateCompressStatus(magazine);
		}catch(Exception e){
		}finally{
		    dbservice.close();
		}
		return flag;
	}

	@Override
	public List<Magazine> findAllMagazine() {
	    List<Magazine> lsMagazines = null;
		try{
			lsMagazines = dao.findAllMagazine();
		}catch(Exception e){
		}finally{
		    dbservice.close();
		}
		return lsMagazines;
	}

	@Override
	public boolean updateThreadStatusToPaused() {
	    boolean flag = false;
		try{
			flag = dao.updateThreadStatusToPaused();
		}catch(Exception e){
		}finally{
		    dbservice.close();
		}
		return flag;
	}

	@Override
	public boolean updateOperation(Magazine magazine) {
	    boolean flag = false;
		try{
			flag = dao.updateOperation(magazine);
		}catch(Exception e){
			
		}finally{
		    dbservice.close();
		}
		return flag;
	}

	@Override
	public boolean updateTotalBytes(Magazine magazine) {
	    boolean flag = false;
		try{
			flag = dao.updateTotalBytes(magazine);
		}catch(Exception e){			
		}finally{
		    dbservice.close();
		}
		return flag;
	}

	@Override
	public int countIsNotInit() {
	    int count = 0;
		try{
			// Stays 0 on failure, which looks the same as a real count of zero.
			count = dao.countIsNotInit();
		}catch(Exception e){
		}finally{
		    dbservice.close();
		}
		return count;
	}

	@Override
	public List<Magazine> findMineMagazines(){
	    List<Magazine> lsMagazines = null;
		try{
			lsMagazines = dao.findMineMagazines();
		}catch(Exception e){
		}finally{
		    dbservice.close();
		}
		return lsMagazines;
	}

	@Override
	public List<String> findAllIds() {
	    List<String> idList = null;
		try{
			idList = dao.findAllIds();
		}catch(Exception e){
		}finally{
		    dbservice.close();
		}
		return idList;
	}

	@Override
	public List<Magazine> findMagzinesByIDS(List<String> ids){
		List<Magazine> liMagazines=null;
		try{
			// A null or empty id list returns null without querying.
			if(ids!=null && ids.size()>0){
				liMagazines=dao.findMagzinesByIDS(ids);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
		    dbservice.close();
		}
		return liMagazines;
	}

	@Override
	public List<Magazine> findLastMagazines(int limit) {
	    List<Magazine> lsMagazines = null;
		try{
			// limit is passed through unchecked; any failure yields null.
			lsMagazines = dao.findLastMagazines(limit);
		}catch(Exception e){
			
		}finally{
		    dbservice.close();
		}
		return lsMagazines;
	}
	
	@Override
	public List<String> findMineMagazineIds() {
	    List<String> magazinesIds = null;
		try{
			magazinesIds = dao.findMineMagazineIds();
		}catch(Exception e){
		}finally{
		    dbservice.close();
		}
		return magazinesIds;
	}	
}
