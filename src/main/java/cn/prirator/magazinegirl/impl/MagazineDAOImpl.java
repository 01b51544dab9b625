/*
 * Maps Magazine and MagazineSession objects to and from rows of the magazine and section tables,
 * using SQL kept in ImagazineTable and one SQLiteDatabase handed in by the caller. Writers bind
 * object fields positionally into execSQL and report true unless SQLite throws. Readers go through
 * queryMagazines and findMagazineSectionsByMagId, which build objects column by column and close
 * each cursor in a finally block. Every magazine read also loads its sections, so a list of N
 * magazines costs N+1 queries. addMagazineSection reads the stored sections first to decide
 * whether a new section marks the magazine for update.
 */
package cn.prirator.magazinegirl.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.prirator.magazinegirl.DAO.IMagazineDAO;
import cn.prirator.magazinegirl.db.IMagazineDataBase.ImagazineTable;
import cn.prirator.magazinegirl.model.Magazine;
import cn.prirator.magazinegirl.model.Magazine.DeviceType;
import cn.prirator.magazinegirl.model.Magazine.DownloadStatus;
import cn.prirator.magazinegirl.model.Magazine.MagazineType;
import cn.prirator.magazinegirl.model.MagazineSession;

import java.util.ArrayList;
import java.util.List;

/**
 * IMagazineDAO over t_magazine_new_one and t_section. It never closes the database: the proxy
 * that owns the handle does. Exceptions are left to the proxy.
 */
public class MagazineDAOImpl implements IMagazineDAO {

	/**
	 * Ids of the same rows as FIND_ALL_MINEMAGZINE.
	 */
	private final static String FIND_MINE_MAGAZINE_IDS = "SELECT "
			+ ImagazineTable.MAGAZINE_ID + " FROM "
			+ ImagazineTable.MAGAZINE_TABLE_NEW_ONE + " WHERE "
			+ ImagazineTable.DOWNLOADSTATUS + " <>0  ORDER BY "
			+ ImagazineTable.RELEASEDATE + " DESC ";

	/**
	 * A downloaded H5 magazine that gets a section it did not have needs the update the shelf offers.
	 */
	private final static String MARK_NEED_UPDATE = "UPDATE "
			+ ImagazineTable.MAGAZINE_TABLE_NEW_ONE + " SET "
			+ ImagazineTable.ISNEEDUPDATE + " = 1 WHERE "
			+ ImagazineTable.MAGAZINE_ID + " = ? AND " + ImagazineTable.ISH5
			+ " = 1 AND " + ImagazineTable.DOWNLOADSTATUS + " = 4";

	/**
	 * Opened and closed by the caller; every method here assumes it is open, and none starts a
	 * transaction of its own.
	 */
	private SQLiteDatabase mDb;

	public MagazineDAOImpl(SQLiteDatabase db) {
		this.mDb = db;
	}

	@Override
	public boolean addMagazine(Magazine magazine) {
		// Arguments bind positionally, so their order must follow the columns in
		// ImagazineTable.ADD_MAGAZINE; enum fields go in as the string of their int code. The
		// method returns true on every path, because a failed insert throws instead.
		mDb.execSQL(ImagazineTable.ADD_MAGAZINE, new Object[] { magazine.getId(),
				magazine.getTitle(), magazine.getDescription(), magazine.getReleaseDate(),
				String.valueOf(MagazineType.intOf(magazine.getMagazineType())),
				String.valueOf(DeviceType.intOf(magazine.getDeviceType())),
				magazine.getJournal(), magazine.getSize(), magazine.getIdfSize(),
				magazine.getCover(), magazine.getBestVersion(), magazine.getMagazineState(),
				magazine.getmIdfBytes(), magazine.getmBytes(), magazine.getIsH5() });
		return true;
	}

	/**
	 * New sections are inserted; stored ones get their description updated and keep their
	 * download state and bytes. A new section of a magazine that had sections marks it for update.
	 */
	@Override
	public boolean addMagazineSection(String magId, List<MagazineSession> sessions) {
		if (sessions == null) {
			return false;
		}
		// Read once before the loop, so sections inserted by this same call do not count. Example:
		// stored sections 1,2 and incoming 1,2,3 update 1 and 2, insert 3 and mark the magazine. A
		// magazine with no stored sections that receives 1,2,3 inserts all three and is not
		// marked.
		boolean hadSections = !findMagazineSectionsByMagId(magId).isEmpty();
		for (MagazineSession s : sessions) {
			String secId = String.valueOf(s.getSectionId());
			int count = 0;
			// The first column of this query is taken as the number of rows matching both the
			// magazine id and the section id; 0 means the section is new.
			Cursor c = mDb.rawQuery(ImagazineTable.FIND_MAGZINE_SECTION_BY_MAGID_AND_SECID,
					new String[] { magId, secId });
			try {
				if (c.moveToFirst()) {
					count = c.getInt(0);
				}
			} finally {
				// Closed before the insert or update below, so only one cursor is open at a time.
				c.close();
			}
			String deviceType = String.valueOf(DeviceType.intOf(s.getDeviceType()));
			if (count == 0) {
				mDb.execSQL(ImagazineTable.ADD_MAGAZINE_SECTION, new Object[] { magId, deviceType,
						s.getSectionId(), s.getSectionTitle(), s.getSectionThumb(),
						s.getSectionUrl(), s.getSectionAddress(), s.getSectionBytes(),
						s.getSectionSize(), s.getFoldSize(), s.getDownLoadState(),
						s.getDownLoadBytes() });
				if (hadSections) {
					// Runs once for each new section; setting the flag to 1 again changes nothing.
					mDb.execSQL(MARK_NEED_UPDATE, new Object[] { magId });
				}
			} else {
				// Argument order follows UPDATE_MAGAZINE_SECTION, with the magazine id and section
				// id last for its WHERE clause.
				mDb.execSQL(ImagazineTable.UPDATE_MAGAZINE_SECTION, new Object[] { deviceType,
						s.getSectionTitle(), s.getSectionThumb(), s.getSectionUrl(),
						s.getSectionAddress(), s.getSectionBytes(), s.getSectionSize(),
						s.getFoldSize(), magId, s.getSectionId() });
			}
		}
		return true;
	}

	@Override
	public void updateMagazineSectionDownStates(String magId, String sectionId, String downState,
			long downloadedBytes) {
		// Only state and bytes change here; addMagazineSection leaves both untouched for stored
		// sections.
		mDb.execSQL(ImagazineTable.UPDATE_MAGAZINE_SECTION_DOWNSTATES, new Object[] { downState,
				downloadedBytes, magId, sectionId });
	}

	@Override
	public void updateMagazineNeedUpdate(Magazine magazine, int states) {
		mDb.execSQL(ImagazineTable.UPDATE_MAGAZINE_NEED_UPDATE, new Object[] { states,
				magazine.getId() });
	}

	/**
	 * Null when no row has this id.
	 */
	@Override
	public Magazine findMagazineById(String id) {
		List<Magazine> ls = queryMagazines(ImagazineTable.FIND_MAGAZINEINFO_BY_ID, new String[] { id });
		// Takes the first row if the query returns more than one.
		return ls.isEmpty() ? null : ls.get(0);
	}

	@Override
	public List<Magazine> findLastMagazines(int count) {
		// count travels as a string bind argument, because rawQuery takes only strings.
		return queryMagazines(ImagazineTable.FIND_LAST_MAGAZINES, new String[] { String.valueOf(count) });
	}

	/**
	 * Newest first, as the server lists them: the category asks for the page after the last one.
	 */
	@Override
	public List<Magazine> findMagzinesByIDS(List<String> idList) {
		// Builds one placeholder per id. Example: three ids give " IN (?,?,?) ORDER BY" plus the
		// release date column and DESC, bound to the ids in list order. FIND_MAGAZINE_BY_IDS must
		// therefore end just before the IN.
		StringBuilder sql = new StringBuilder(ImagazineTable.FIND_MAGAZINE_BY_IDS).append(" IN (");
		for (int i = 0; i < idList.size(); i++) {
			sql.append(i == 0 ? "?" : ",?");
		}
		sql.append(") ORDER BY ").append(ImagazineTable.RELEASEDATE).append(" DESC");
		return queryMagazines(sql.toString(), idList.toArray(new String[idList.size()]));
	}

	@Override
	public int countIsNotInit() {
		Cursor c = mDb.rawQuery(ImagazineTable.SELECT_COUNT, null);
		try {
			// Returns 0 when the query yields no row.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	@Override
	public List<Magazine> findAllMagazine() {
		return queryMagazines(ImagazineTable.FIND_ALL_MAGAZINE, null);
	}

	@Override
	public List<String> findAllIds() {
		return queryIds(ImagazineTable.FIND_ALL_IDS);
	}

	/**
	 * Deletes the magazine row and its sections.
	 */
	@Override
	public boolean deleteMagazine(String id) {
		mDb.execSQL(ImagazineTable.DELETE_MAGAZINE, new Object[] { id });
		// The magazine row goes first, then its sections, as two separate statements.
		mDb.execSQL(ImagazineTable.DEL_MAGZINE_SECTION_BY_MAGID, new Object[] { id });
		return true;
	}

	@Override
	public boolean updateMagazine(Magazine magazine) {
		// Same column order as addMagazine, with the id moved last for the WHERE clause.
		mDb.execSQL(ImagazineTable.UPDATE_MAGAZINEINFO, new Object[] { magazine.getTitle(),
				magazine.getDescription(), magazine.getReleaseDate(),
				String.valueOf(MagazineType.intOf(magazine.getMagazineType())),
				String.valueOf(DeviceType.intOf(magazine.getDeviceType())),
				magazine.getJournal(), magazine.getSize(), magazine.getIdfSize(),
				magazine.getCover(), magazine.getBestVersion(), magazine.getMagazineState(),
				magazine.getmIdfBytes(), magazine.getmBytes(), magazine.getIsH5(),
				magazine.getId() });
		return true;
	}

	@Override
	public boolean updateDownloadStatus(Magazine magazine) {
		// Writes the status as its int code, which queryMagazines turns back into the enum with
		// DownloadStatus.valueOf.
		mDb.execSQL(ImagazineTable.UPDATE_DOWNLOADINFO, new Object[] {
				DownloadStatus.intOf(magazine.getDownLoadStatus()), magazine.getId() });
		return true;
	}

	@Override
	public boolean updateTotalBytes(Magazine magazine) {
		mDb.execSQL(ImagazineTable.UPDATE_TOTALBYTES, new Object[] { magazine.getTotalBytes(),
				magazine.getId() });
		return true;
	}

	@Override
	public boolean updateOperation(Magazine magazine) {
		// Writes status, total bytes and the uncompress and deleted flags together in one
		// statement.
		mDb.execSQL(ImagazineTable.UPDATEOPERATION, new Object[] {
				DownloadStatus.intOf(magazine.getDownLoadStatus()), magazine.getTotalBytes(),
				magazine.getIsUncompress(), magazine.getIsDeleted(), magazine.getId() });
		return true;
	}

	@Override
	public boolean updateCompressStatus(Magazine magazine) {
		mDb.execSQL(ImagazineTable.UPDATE_COMPRESS, new Object[] { magazine.getIsUncompress(),
				magazine.getId() });
		return true;
	}

	@Override
	public boolean updateOrInsert(Magazine magazine) {
		boolean exists;
		// Any row for the id means the magazine exists; the release date itself is never read.
		Cursor c = mDb.rawQuery(ImagazineTable.SELECT_RELEASE_DATE, new String[] { magazine.getId() });
		try {
			exists = c.moveToFirst();
		} finally {
			c.close();
		}
		return exists ? updateMagazine(magazine) : addMagazine(magazine);
	}

	/**
	 * @return 影响行数
	 */
	@Override
	public int updateOrInsertList(List<Magazine> magazines) {
		// Counts updateOrInsert results; since that returns true whenever it does not throw, the
		// count equals the list size.
		int count = 0;
		for (Magazine magazine : magazines) {
			if (updateOrInsert(magazine)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public List<Magazine> findMineMagazines() {
		return queryMagazines(ImagazineTable.FIND_ALL_MINEMAGZINE, null);
	}

	@Override
	public List<String> findMineMagazineIds() {
		return queryIds(FIND_MINE_MAGAZINE_IDS);
	}

	/**
	 * Callers pass a magazine type ("3", "4"), an exclusive release-date upper bound and a row
	 * limit.
	 */
	@Override
	public List<Magazine> findMagazinesByType(String magazineType, String releaseDateBefore,
			int limit) {
		// The three arguments bind in order: type, exclusive date bound, and the limit as a
		// string.
		return queryMagazines(ImagazineTable.FIND_MAGAZINE_BY_TYPE, new String[] { magazineType,
				releaseDateBefore, String.valueOf(limit) });
	}

	/**
	 * Sections in section id order; an empty list when there are none.
	 */
	@Override
	public List<MagazineSession> findMagazineSectionsByMagId(String magazineId) {
		List<MagazineSession> ls = new ArrayList<MagazineSession>();
		// ORDER BY is appended to the stored SQL, so FIND_MAGZINE_SECTION_BY_MAGID must end where
		// an ORDER BY can follow.
		Cursor c = mDb.rawQuery(ImagazineTable.FIND_MAGZINE_SECTION_BY_MAGID + " ORDER BY "
				+ ImagazineTable.SECTIONID, new String[] { magazineId });
		try {
			while (c.moveToNext()) {
				MagazineSession s = new MagazineSession();
				// The device type is stored as its int code and turned back into the enum here.
				s.setDeviceType(DeviceType.valueOf(c.getInt(c.getColumnIndex(ImagazineTable.DEVICETYPE))));
				s.setSectionId(c.getInt(c.getColumnIndex(ImagazineTable.SECTIONID)));
				s.setSectionTitle(c.getString(c.getColumnIndex(ImagazineTable.SECTIONTITLE)));
				s.setSectionThumb(c.getString(c.getColumnIndex(ImagazineTable.SECTIONTHUMB)));
				s.setSectionUrl(c.getString(c.getColumnIndex(ImagazineTable.SECTIONURL)));
				s.setSectionAddress(c.getString(c.getColumnIndex(ImagazineTable.SECTIONADDRESS)));
				s.setSectionBytes(c.getLong(c.getColumnIndex(ImagazineTable.SECTIONBYTES)));
				s.setSectionSize(c.getInt(c.getColumnIndex(ImagazineTable.SECTIONSIZE)));
				// The folder size is read from the SECTIONREALBYTES column.
				s.setFoldSize(c.getLong(c.getColumnIndex(ImagazineTable.SECTIONREALBYTES)));
				s.setDownLoadState(c.getInt(c.getColumnIndex(ImagazineTable.SECTIONDOWNSTATE)));
				s.setDownLoadBytes(c.getLong(c.getColumnIndex(ImagazineTable.DOWNLOADBYTE)));
				ls.add(s);
			}
		} finally {
			c.close();
		}
		return ls;
	}

	@Override
	public boolean updateThreadStatusToPaused() {
		// Takes no arguments; ImagazineTable.UPDATE_MAGAZINE_DOWNLOADING alone decides which rows
		// change.
		mDb.execSQL(ImagazineTable.UPDATE_MAGAZINE_DOWNLOADING);
		return true;
	}

	@Override
	public boolean updateH5ThreadStatusToPaused() {
		mDb.execSQL(ImagazineTable.UPDATE_H5_MAGAZINE_DOWNLOADING);
		return true;
	}

	/**
	 * Rows of t_magazine_new_one as magazines, each carrying its sections.
	 */
	private List<Magazine> queryMagazines(String sql, String[] args) {
		List<Magazine> ls = new ArrayList<Magazine>();
		// args may be null when the SQL has no placeholders, as for findAllMagazine and
		// findMineMagazines.
		Cursor c = mDb.rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				Magazine m = new Magazine();
				m.setId(c.getString(c.getColumnIndex(ImagazineTable.MAGAZINE_ID)));
				m.setTitle(c.getString(c.getColumnIndex(ImagazineTable.TITLE)));
				m.setDescription(c.getString(c.getColumnIndex(ImagazineTable.DESCRIPTION)));
				m.setReleaseDate(c.getString(c.getColumnIndex(ImagazineTable.RELEASEDATE)));
				m.setMagazineType(MagazineType.valueOf(c.getInt(c.getColumnIndex(ImagazineTable.MAGAZINETYPE))));
				m.setDeviceType(DeviceType.valueOf(c.getInt(c.getColumnIndex(ImagazineTable.DEVICETYPE))));
				m.setJournal(c.getString(c.getColumnIndex(ImagazineTable.JOURNAL)));
				m.setSize(c.getString(c.getColumnIndex(ImagazineTable.SIZE)));
				m.setIdfSize(c.getString(c.getColumnIndex(ImagazineTable.IDFSIZE)));
				m.setCover(c.getString(c.getColumnIndex(ImagazineTable.COVER)));
				m.setBestVersion(c.getString(c.getColumnIndex(ImagazineTable.BESTVERSION)));
				m.setIsH5(c.getInt(c.getColumnIndex(ImagazineTable.ISH5)));
				m.setMagazineState(c.getInt(c.getColumnIndex(ImagazineTable.MAGAZINESTATE)));
				m.setTotalBytes(c.getLong(c.getColumnIndex(ImagazineTable.TOTALBYTES)));
				m.setDownLoadStatus(DownloadStatus.valueOf(c.getInt(c.getColumnIndex(ImagazineTable.DOWNLOADSTATUS))));
				m.setIsUncompress(c.getInt(c.getColumnIndex(ImagazineTable.ISUNCOMPRESS)));
				m.setIsDeleted(c.getInt(c.getColumnIndex(ImagazineTable.ISDELETED)));
				m.setmIdfBytes(c.getLong(c.getColumnIndex(ImagazineTable.IDFBYTES)));
				m.setmBytes(c.getInt(c.getColumnIndex(ImagazineTable.BYTES)));
				m.setIsNeedUpdate(c.getInt(c.getColumnIndex(ImagazineTable.ISNEEDUPDATE)));
				ls.add(m);
			}
		} finally {
			c.close();
		}
		// Sections load only after the cursor is closed, with one extra query per magazine; an
		// empty result runs none.
		for (Magazine m : ls) {
			m.setLsMagSession(findMagazineSectionsByMagId(m.getId()));
		}
		return ls;
	}

	/**
	 * First column of every row (the SQL may spell the column in another case).
	 */
	private List<String> queryIds(String sql) {
		List<String> ls = new ArrayList<String>();
		Cursor c = mDb.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				ls.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return ls;
	}

}
