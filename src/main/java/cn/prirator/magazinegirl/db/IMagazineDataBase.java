/*
 * Holds the SQLite table names, column names and prepared SQL strings for the magazine table and
 * the section table. DBService builds its schema from the same column constants, so the DDL there
 * and the statements here match only as long as both use these names. Statements with ?
 * placeholders expect bound arguments in the order the placeholders appear.
 */
package cn.prirator.magazinegirl.db;

public class IMagazineDataBase {

	/**
	 * Interface fields are implicitly public static final, so these strings are compile-time
	 * constants. The SQL is built by plain concatenation, so the spaces around each fragment are
	 * part of the syntax.
	 */
	public interface ImagazineTable {
		// 杂志表名称
		public final static String MAGAZINE_TABLE = "t_magazine";
		// 杂志表名称
		public final static String MAGAZINE_TABLE_NEW_ONE = "t_magazine_new_one";
		// 集合表名称
				public final static String SECTION_TATBLE = "t_section";
		
		// 字段名称
		// magazineid
		public final static String MAGAZINE_ID = "magazine_id";
		// 杂志标题
		public final static String TITLE = "title";
		// 描述
		public final static String DESCRIPTION = "description";
		// 发布日期
		public final static String RELEASEDATE = "releaseDate";
		// 杂志类型
		public final static String MAGAZINETYPE = "magazineType";
		// 设备类型
		public final static String DEVICETYPE = "deviceType";
		// 所属期刊
		public final static String JOURNAL = "journal";
		public final static String SIZE = "size";
		public final static String IDFSIZE = "idfsize";
		// 封面
		public final static String COVER = "cover";
		// 版本号
		public final static String BESTVERSION = "bestVersion";
		// 是否是H5页面
		public final static String ISH5 = "isH5";
		// 杂志状态
		public final static String MAGAZINESTATE = "magazineState";
		// 下载状态
		public final static String DOWNLOADSTATUS = "downLoadStatus";
		// 是否解压缩
		public final static String ISUNCOMPRESS = "isUncompress";
		// 是否被删除
		public final static String ISDELETED = "isDeleted";
		// 总的字节数
		public final static String TOTALBYTES = "totalBytes";
		// 压缩包字节数
		public final static String BYTES = "bytes";
		// 下载包字节数
		public final static String IDFBYTES = "idfbytes";
		// 是否需要更新
		public final static String ISNEEDUPDATE = "isNeedUpdate";
		// 集合表字段名称
		public final static String SECTIONID = "section_Id";
		public final static String SECTIONTITLE = "sectionTitle";
		public final static String SECTIONTHUMB = "sectionThumb";
		public final static String SECTIONURL = "sectionUrl";
		public final static String SECTIONADDRESS = "sectionAddress";
		public final static String SECTIONBYTES = "sectionBytes";
		public final static String SECTIONSIZE = "sectionSize";
		public final static String SECTIONREALBYTES = "sectionRealBytes";
		public final static String SECTIONDOWNSTATE = "sectionDownState";
		public final static String DOWNLOADBYTE = "downLoadByte";
		// SQL语句集合表查询语句---------------------------------------------------
		public final static String SELECT_COUNT = "SELECT COUNT(*) AS RESULT FROM "
				+ MAGAZINE_TABLE_NEW_ONE
				+ " WHERE downLoadStatus <>0 ";
		/**
		 * releaseDate is a TEXT column, so DESC ordering here compares strings.
		 */
		public final static String FIND_ALL_MAGAZINE = "SELECT * FROM "
				+ MAGAZINE_TABLE_NEW_ONE
				+ " ORDER BY "
				+ RELEASEDATE + " DESC ";
		
		public final static String FIND_ALL_MINEMAGZINE = "SELECT * FROM "
				+ MAGAZINE_TABLE_NEW_ONE
				+ " WHERE "+DOWNLOADSTATUS+" <>0  ORDER BY "
				+ RELEASEDATE + " DESC ";

		public final static String FIND_ALL_IDS = "SELECT MAGAZINE_ID"
				+ " FROM" + " " + MAGAZINE_TABLE_NEW_ONE + " ORDER BY "
				+ RELEASEDATE + " DESC ";

		/**
		 * One placeholder: the magazine id whose release date is wanted.
		 */
		public final static String SELECT_RELEASE_DATE = "select "
				+ RELEASEDATE + " from " + MAGAZINE_TABLE_NEW_ONE
				+ " where " + MAGAZINE_ID + " = ?";

		/**
		 * Three placeholders in order: magazine type, an exclusive upper bound on releaseDate, and
		 * the row limit. Passing the releaseDate of the last row of one page returns the next,
		 * older page.
		 */
		public final static String FIND_MAGAZINE_BY_TYPE = " SELECT * FROM "
				+ MAGAZINE_TABLE_NEW_ONE + " WHERE " + MAGAZINETYPE
				+ " = ? " + "  AND " + RELEASEDATE + " < ? " + " ORDER BY "
				+ RELEASEDATE + " DESC " + " LIMIT ? ";

		/**
		 * The string ends right after the column name, so the caller must append the comparison,
		 * such as an IN list, before running it.
		 */
		public final static String FIND_MAGAZINE_BY_IDS = " SELECT *"
				+ " FROM " + MAGAZINE_TABLE_NEW_ONE + " WHERE " + MAGAZINE_ID;

		/**
		 * One placeholder: the number of newest magazines to return.
		 */
		public final static String FIND_LAST_MAGAZINES = " SELECT * FROM "
				+ MAGAZINE_TABLE_NEW_ONE
				+ " ORDER BY "
				+ RELEASEDATE + " DESC " + " LIMIT ? ";

		// SQL语句添加杂志与集合表更新语句--------------------------------------------------------------------
		public final static String ADD_MAGAZINE = "INSERT into" + " "
				+ MAGAZINE_TABLE_NEW_ONE + " ( " + MAGAZINE_ID + " , "
				+ TITLE + " , " + DESCRIPTION + " , " + RELEASEDATE + " , "
				+ MAGAZINETYPE + " , " + DEVICETYPE + " , " + JOURNAL
				+ " , " + SIZE + " , " + IDFSIZE + " , " + COVER + " , "
				+ BESTVERSION + " , " + MAGAZINESTATE + " , "
				+ IDFBYTES + " "+" , "+BYTES+","+ISH5+"  ) " + "values " + "( "
				+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,? "
				+ ")";
		/**
		 * Twelve placeholders. sectionRealBytes comes before sectionDownState here, which differs
		 * from the table's column order, so arguments must be bound by this list.
		 */
		public final static String ADD_MAGAZINE_SECTION="insert into "+SECTION_TATBLE+" ( " +MAGAZINE_ID+" , "
        +DEVICETYPE+" , "
        +SECTIONID+" , "
        +SECTIONTITLE+" , "
        +SECTIONTHUMB+" , "
        +SECTIONURL+" , "
        +SECTIONADDRESS+" , "
        +SECTIONBYTES+" , "
        +SECTIONSIZE+" , "
        +SECTIONREALBYTES+" , "
        +SECTIONDOWNSTATE+" , "
        +DOWNLOADBYTE +" " +" ) "+"values " +"( "+"?,?,?,?,?,?,?,?,?,?,?,?" +")";
		

		/**
		 * Removes only the magazine row; its sections need DEL_MAGZINE_SECTION_BY_MAGID as a
		 * separate statement.
		 */
		public final static String DELETE_MAGAZINE = "DELETE FROM"
				+ " "
				+ MAGAZINE_TABLE_NEW_ONE + " WHERE " + MAGAZINE_ID + " = ? ";
		
		public final static String DEL_MAGZINE_SECTION_BY_MAGID="delete from "+SECTION_TATBLE+" where "+MAGAZINE_ID+"= ?";
		
		public final static String DEL_MAGZINE_SECTION_BY_MAGID_SECID="delete from "+SECTION_TATBLE+" where "+MAGAZINE_ID+"= ? and "+SECTIONID+" = ?";
		
		
		// SQL语句添加杂志与集合表更新语句end--------------------------------------------------------------------
		// SQL语句更新杂志表更新语句--------------------------------------------------------------------
		public final static String UPDATE_MAGAZINE_SECTION="update "+SECTION_TATBLE+" set "+DEVICETYPE+" = ? ,"
		+SECTIONTITLE+" =? ,"
		+SECTIONTHUMB+" =? ,"
		+SECTIONURL+" =? ,"
	    +SECTIONADDRESS+" =? ,"
	    +SECTIONBYTES+" =? ,"
	    +SECTIONSIZE+" =? ,"
	    +SECTIONREALBYTES+" =? "
	   +" where "
	   +MAGAZINE_ID +" =? "+"and "
	   +SECTIONID+" =?";
		/**
		 * Four arguments: section state, downloaded bytes, magazine id, section id.
		 */
		public final static String UPDATE_MAGAZINE_SECTION_DOWNSTATES="update "+SECTION_TATBLE+" set  "
		+SECTIONDOWNSTATE+" =? ,"
	    +DOWNLOADBYTE+" =? "
	   +" where "
	   +MAGAZINE_ID +" =? "+"and "
	   +SECTIONID+" =?";
		/**
		 * Sets downLoadStatus to 3 on rows not yet uncompressed whose status is 1, 2 or 4 and
		 * whose isH5 is not 1. The statement below covers isH5 = 1 but only statuses 1 and 2. A
		 * NULL isH5 matches neither statement.
		 */
		public final static String UPDATE_MAGAZINE_DOWNLOADING = "UPDATE"
				+ " " + MAGAZINE_TABLE_NEW_ONE + " SET " + DOWNLOADSTATUS
				+ " = 3  " + "WHERE " + ISUNCOMPRESS
				+ " =0 " + "AND " + DOWNLOADSTATUS
				+ " IN(1,2,4) AND "+ISH5+" !=1";
		public final static String UPDATE_H5_MAGAZINE_DOWNLOADING = "UPDATE"
				+ " " + MAGAZINE_TABLE_NEW_ONE + " SET " + DOWNLOADSTATUS
				+ " = 3  " + "WHERE " + ISUNCOMPRESS
				+ " =0 " + "AND " + DOWNLOADSTATUS
				+ " IN(1,2) AND "+ISH5+" =1";

		/**
		 * Five arguments: status, total bytes, uncompress flag, deleted flag, then magazine id.
		 */
		public final static String UPDATEOPERATION = "UPDATE" + " "
				+ MAGAZINE_TABLE_NEW_ONE + " SET " + DOWNLOADSTATUS + " =? ,"
				+ TOTALBYTES + " =? ," + ISUNCOMPRESS + " =? ,"
				+ ISDELETED + " =? " + " WHERE "+ MAGAZINE_ID + " = ? ";

		public final static String UPDATE_COMPRESS = "UPDATE" + " "
				+ MAGAZINE_TABLE_NEW_ONE + " SET " + ISUNCOMPRESS + " = ? "
				+ " WHERE " + MAGAZINE_ID + " = ? ";

		public final static String UPDATE_TOTALBYTES = "UPDATE" + " "
				+ MAGAZINE_TABLE_NEW_ONE + " SET " + TOTALBYTES + " =? "
				+ " WHERE " + MAGAZINE_ID + " = ? ";

		/**
		 * Fifteen arguments: the fourteen metadata columns in SET order, then magazine id.
		 * Download, uncompress and deletion columns are not touched, so refreshing metadata keeps
		 * download progress.
		 */
		public final static String UPDATE_MAGAZINEINFO = "UPDATE" + " "
				+ MAGAZINE_TABLE_NEW_ONE + " SET " + TITLE + " = ? " + ","
				+ DESCRIPTION + " = ? " + ", " + RELEASEDATE + " = ? " + ", "
				+ MAGAZINETYPE + " = ? " + ", " + DEVICETYPE + " = ? " + ", "
				+ JOURNAL + " = ? " + ", " + SIZE + " = ? " + ", " + IDFSIZE
				+ " = ? " + ", " + COVER + " = ? " + ", " + BESTVERSION
				+ " = ? " + ", " + MAGAZINESTATE + " = ? " + "," + IDFBYTES
				+ " = ? " + ", " + BYTES + " = ? "+","+ISH5+" = ? "+" WHERE "+ MAGAZINE_ID
				+ " = ? ";

		public final static String UPDATE_MAGAZINE_NEED_UPDATE = "UPDATE" + " "
				+ MAGAZINE_TABLE_NEW_ONE + " SET " + ISNEEDUPDATE + " = ? "
				+ " WHERE " + MAGAZINE_ID + " = ? ";
		public final static String UPDATE_DOWNLOADINFO="UPDATE" + " "
				+ MAGAZINE_TABLE_NEW_ONE + " SET " + DOWNLOADSTATUS + " = ? "
				+ " WHERE " + MAGAZINE_ID + " = ? ";
		// SQL语句更新杂志表更新语句end--------------------------------------------------------------------
		
		public final static String FIND_MAGAZINEINFO_BY_ID="SELECT * FROM  "+MAGAZINE_TABLE_NEW_ONE+" WHERE "+MAGAZINE_ID+" = ? ";
		public final static String FIND_MAGZINE_SECTION_BY_MAGID="select * from "+SECTION_TATBLE+" where "+MAGAZINE_ID+" = ? ";
		/**
		 * Returns a single count row, so a value above zero means the magazine/section pair is
		 * already stored.
		 */
		public final static String FIND_MAGZINE_SECTION_BY_MAGID_AND_SECID="select count(*) from "+SECTION_TATBLE+" where "+MAGAZINE_ID+" = ? and "+SECTIONID+" = ?";
	}
}
