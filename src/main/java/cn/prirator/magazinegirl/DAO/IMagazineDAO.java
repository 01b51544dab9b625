/*
 * Declares the storage operations for downloaded magazines: adding, finding, updating and deleting
 * Magazine records, and the MagazineSession entries stored per magazine ID with their download
 * state and downloaded byte count. Callers either change one aspect of a record (download status,
 * total bytes, operation, compression status) or write the whole record through updateMagazine or
 * updateOrInsert. The interface fixes only the signatures; what each boolean or int result means
 * is up to the implementation.
 */
package cn.prirator.magazinegirl.DAO;

import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.MagazineSession;

import java.util.List;

public interface IMagazineDAO {
	/**
	 * 添加杂志信息
	 * */
	public boolean addMagazine(Magazine magazine);

	/**
	 * 添加文件信息
	 * 
	 * @param mag_id
	 *            杂志ID
	 * @param sessions
	 *            multimedias文件信息
	 * */
	public boolean addMagazineSection(String mag_id, List<MagazineSession> sessions);

	/**
	 * 更新文件下载状态
	 * 
	 * @param magId
	 *            杂志ID
	 * @param sectionId
	 *            id
	 * @param downloadedBytes
	 *            已下载size
	 * */
	public void updateMagazineSectionDownStates(String magId, String sectionId, String downState, long downloadedBytes);

	/**
	 * 更新文件下载状态
	 * 
	 * @param magazine
	 *            杂志信息
	 * @param states
	 *            下载状态
	 * */
	public void updateMagazineNeedUpdate(Magazine magazine, int states);

	/**
	 * 根据条件查询magazine
	 * 
	 * @param id
	 *            杂志ID
	 * */
	public Magazine findMagazineById(String id);

	/**
	 * count caps how many magazines are returned.
	 */
	public List<Magazine> findLastMagazines(int count);

	public List<Magazine> findMagzinesByIDS(List<String> idList);

	public int countIsNotInit();

	/**
	 * 查询全部杂志(key)
	 * */
	public List<Magazine> findAllMagazine();

	public List<String> findAllIds();

	public boolean deleteMagazine(String id);

	public boolean updateMagazine(Magazine magazine);

	public boolean updateDownloadStatus(Magazine magazine);

	public boolean updateTotalBytes(Magazine magazine);

	public boolean updateOperation(Magazine magazine);

	public boolean updateCompressStatus(Magazine magazine);

	/**
	 * 修改or插入
	 */
	public boolean updateOrInsert(Magazine magazine);

	/**
	 * List form of updateOrInsert; it returns an int rather than a boolean, so callers get a
	 * number instead of one success flag.
	 */
	public int updateOrInsertList(List<Magazine> magazines);

	/**
	 * 查询mine列表里面的杂志
	 */
	public List<Magazine> findMineMagazines();

	/**
	 * 查询mine列表里面的杂志ID(key)
	 */
	public List<String> findMineMagazineIds();

	/**
	 * 查询分类杂志
	 * 
	 * @param releaseDateBefore
	 * @param limit
	 */
	public List<Magazine> findMagazinesByType(String magazineType, String releaseDateBefore,
			int limit);

	/**
	 * 查询杂志的SESSION
	 * 
	 * @param magazineId
	 */
	public List<MagazineSession> findMagazineSectionsByMagId(String magazineId);

	/**
	 * 更新状态
	 * */
	public boolean updateThreadStatusToPaused();

	public boolean updateH5ThreadStatusToPaused();
}
