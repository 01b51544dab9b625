/*
 * Creates and upgrades the app's SQLite database for magazines and their sections, on top of
 * Android's SQLiteOpenHelper. onCreate builds the magazine table and the section table from the
 * column names in IMagazineDataBase. onUpgrade builds the same two tables and, when coming from
 * version 1, copies the old magazine rows across before dropping the old table. getDatabase opens
 * a handle and keeps it in a field so that close can release it later.
 */
package cn.prirator.magazinegirl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBService extends SQLiteOpenHelper {
	/********************* 数据库管理数据 ****************************/
	private final static int DATABASE_VERSION = 2;
	private final static String DATABASE_NAME = "magazine.db";
	/********************* 数据库管理数据 end ****************************/

	private SQLiteDatabase db = null;

	public DBService(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Convenience constructor that opens magazine.db at DATABASE_VERSION with the default cursor
	 * factory.
	 */
	public DBService(Context context) {
		this(context, DATABASE_NAME, DATABASE_VERSION);
	}

	public DBService(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// magazine_id is the primary key, so inserting the same id twice fails; title and
		// magazineType are NOT NULL. Numeric columns default to 0 except totalBytes, which
		// defaults to -1.
		String create_magazine_table_one = "CREATE TABLE "
				+ IMagazineDataBase.ImagazineTable.MAGAZINE_TABLE_NEW_ONE
				+ "(" + IMagazineDataBase.ImagazineTable.MAGAZINE_ID
				+ " TEXT PRIMARY KEY , "
				+ IMagazineDataBase.ImagazineTable.TITLE + " TEXT NOT NULL , "
				+ IMagazineDataBase.ImagazineTable.DESCRIPTION
				+ " TEXT ," + IMagazineDataBase.ImagazineTable.RELEASEDATE
				+ " TEXT , "
				+ IMagazineDataBase.ImagazineTable.MAGAZINETYPE
				+ " TEXT NOT NULL,"
				+ IMagazineDataBase.ImagazineTable.DEVICETYPE
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.JOURNAL
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.SIZE
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.IDFSIZE
				+ " TEXT , "
				+ IMagazineDataBase.ImagazineTable.COVER
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.BESTVERSION
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.ISH5
				+ " INTEGER DEFAULT 0  ,"
				+ IMagazineDataBase.ImagazineTable.MAGAZINESTATE
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.TOTALBYTES
				+ " INTEGER DEFAULT -1 ,"
				+ IMagazineDataBase.ImagazineTable.DOWNLOADSTATUS
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.ISUNCOMPRESS
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.ISDELETED
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.IDFBYTES
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.BYTES
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.ISNEEDUPDATE
				+ " INTEGER DEFAULT 0 "
				+ ");";
		// Sections have their own autoincrement _id and carry magazine_id as plain text with no
		// foreign key, so deleting a magazine row leaves its sections in place. sectionRealBytes
		// defaults to -1 and the other numeric columns to 0.
		String create_section_table = "create table "
				+ IMagazineDataBase.ImagazineTable.SECTION_TATBLE + "("
				+ "_id integer primary key autoincrement ,"
				+ IMagazineDataBase.ImagazineTable.MAGAZINE_ID
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.DEVICETYPE
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONID
				+ " integer default 0,"
				+ IMagazineDataBase.ImagazineTable.SECTIONTITLE
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONTHUMB
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONURL
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONADDRESS
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONBYTES
				+ " integer default 0,"
				+ IMagazineDataBase.ImagazineTable.SECTIONSIZE
				+ " integer default 0,"
				+ IMagazineDataBase.ImagazineTable.SECTIONDOWNSTATE
				+ " integer default 0,"
				+ IMagazineDataBase.ImagazineTable.DOWNLOADBYTE
				+ " integer default 0 ," 
				+IMagazineDataBase.ImagazineTable.SECTIONREALBYTES
				+" integer default -1);";
		// SQLiteOpenHelper runs onCreate inside a transaction, so if the second statement fails,
		// the first is rolled back too.
		db.execSQL(create_magazine_table_one);
		db.execSQL(create_section_table);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This DDL repeats onCreate's word for word, so a column change has to be made in both
		// places.
		String create_magazine_table_one = "CREATE TABLE "
				+ IMagazineDataBase.ImagazineTable.MAGAZINE_TABLE_NEW_ONE
				+ "(" + IMagazineDataBase.ImagazineTable.MAGAZINE_ID
				+ " TEXT PRIMARY KEY , "
				+ IMagazineDataBase.ImagazineTable.TITLE + " TEXT NOT NULL , "
				+ IMagazineDataBase.ImagazineTable.DESCRIPTION
				+ " TEXT ," + IMagazineDataBase.ImagazineTable.RELEASEDATE
				+ " TEXT , "
				+ IMagazineDataBase.ImagazineTable.MAGAZINETYPE
				+ " TEXT NOT NULL,"
				+ IMagazineDataBase.ImagazineTable.DEVICETYPE
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.JOURNAL
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.SIZE
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.IDFSIZE
				+ " TEXT , "
				+ IMagazineDataBase.ImagazineTable.COVER
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.BESTVERSION
				+ " TEXT ,"
				+ IMagazineDataBase.ImagazineTable.ISH5
				+ " INTEGER DEFAULT 0  ,"
				+ IMagazineDataBase.ImagazineTable.MAGAZINESTATE
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.TOTALBYTES
				+ " INTEGER DEFAULT -1 ,"
				+ IMagazineDataBase.ImagazineTable.DOWNLOADSTATUS
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.ISUNCOMPRESS
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.ISDELETED
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.IDFBYTES
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.BYTES
				+ " INTEGER DEFAULT 0 ,"
				+ IMagazineDataBase.ImagazineTable.ISNEEDUPDATE
				+ " INTEGER DEFAULT 0 "
				+ ");";
		String create_section_table = "create table "
				+ IMagazineDataBase.ImagazineTable.SECTION_TATBLE + "("
				+ "_id integer primary key autoincrement ,"
				+ IMagazineDataBase.ImagazineTable.MAGAZINE_ID
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.DEVICETYPE
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONID
				+ " integer default 0,"
				+ IMagazineDataBase.ImagazineTable.SECTIONTITLE
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONTHUMB
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONURL
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONADDRESS
				+ " text ,"
				+ IMagazineDataBase.ImagazineTable.SECTIONBYTES
				+ " integer default 0,"
				+ IMagazineDataBase.ImagazineTable.SECTIONSIZE
				+ " integer default 0,"
				+ IMagazineDataBase.ImagazineTable.SECTIONDOWNSTATE
				+ " integer default 0,"
				+ IMagazineDataBase.ImagazineTable.DOWNLOADBYTE
				+ " integer default 0 ," 
				+IMagazineDataBase.ImagazineTable.SECTIONREALBYTES
				+" integer default -1);";
		// Both strings stay null unless oldVersion is 1, and they are executed only under that
		// same test.
		String update_magazine_table_one = null;
		String drop_table = null;
		if (oldVersion == 1) {
			// Copies sixteen columns from the old table. isH5, idfbytes, bytes and isNeedUpdate
			// are not in the list, so migrated rows take their column default of 0.
			update_magazine_table_one = "INSERT INTO "
					+ IMagazineDataBase.ImagazineTable.MAGAZINE_TABLE_NEW_ONE
					+ " ("
					+ IMagazineDataBase.ImagazineTable.MAGAZINE_ID
					+ ", "
					+ IMagazineDataBase.ImagazineTable.TITLE
					+ ", "
					+ IMagazineDataBase.ImagazineTable.DESCRIPTION
					+ ","
					+ IMagazineDataBase.ImagazineTable.RELEASEDATE
					+ ","
					+ IMagazineDataBase.ImagazineTable.MAGAZINETYPE
					+ ","
					+ IMagazineDataBase.ImagazineTable.DEVICETYPE
					+ ","
					+ IMagazineDataBase.ImagazineTable.JOURNAL
					+ ","
					+ IMagazineDataBase.ImagazineTable.SIZE
					+ ","
					+ IMagazineDataBase.ImagazineTable.IDFSIZE
					+ ","
					+ IMagazineDataBase.ImagazineTable.COVER
					+ ","
					+ IMagazineDataBase.ImagazineTable.BESTVERSION
					+ ","
					+ IMagazineDataBase.ImagazineTable.MAGAZINESTATE

					+ ","
					+ IMagazineDataBase.ImagazineTable.TOTALBYTES
					+ ","
					+ IMagazineDataBase.ImagazineTable.DOWNLOADSTATUS
					+ ","
					+ IMagazineDataBase.ImagazineTable.ISUNCOMPRESS
					+ ","
					+ IMagazineDataBase.ImagazineTable.ISDELETED
					+ ") "
					+ "SELECT "
					+ IMagazineDataBase.ImagazineTable.MAGAZINE_ID
					+ ", "
					+ IMagazineDataBase.ImagazineTable.TITLE
					+ ", "
					+ IMagazineDataBase.ImagazineTable.DESCRIPTION
					+ ","
					+ IMagazineDataBase.ImagazineTable.RELEASEDATE
					+ ","
					+ IMagazineDataBase.ImagazineTable.MAGAZINETYPE
					+ ","
					+ IMagazineDataBase.ImagazineTable.DEVICETYPE
					+ ","
					+ IMagazineDataBase.ImagazineTable.JOURNAL
					+ ","
					+ IMagazineDataBase.ImagazineTable.SIZE
					+ ","
					+ IMagazineDataBase.ImagazineTable.IDFSIZE
					+ ","
					+ IMagazineDataBase.ImagazineTable.COVER
					+ ","
					+ IMagazineDataBase.ImagazineTable.BESTVERSION
					+ ","
					+ IMagazineDataBase.ImagazineTable.MAGAZINESTATE
					+ ","
					+ IMagazineDataBase.ImagazineTable.TOTALBYTES
					+ ","
					+ IMagazineDataBase.ImagazineTable.DOWNLOADSTATUS
					+ ","
					+ IMagazineDataBase.ImagazineTable.ISUNCOMPRESS
					+ "," + IMagazineDataBase.ImagazineTable.ISDELETED
					+ " FROM "
					+ IMagazineDataBase.ImagazineTable.MAGAZINE_TABLE;
			drop_table = "drop table if exists  "
					+ IMagazineDataBase.ImagazineTable.MAGAZINE_TABLE;
		}
		// Order matters: the new tables must exist before the INSERT ... SELECT runs, and the old
		// table is dropped only after its rows are copied.
		db.execSQL(create_magazine_table_one);
		db.execSQL(create_section_table);
		if (oldVersion == 1) {
			db.execSQL(update_magazine_table_one);
			db.execSQL(drop_table);
		}

	}

	/**
	 * 获取可写数据库
	 */
	public SQLiteDatabase getDatabase() {
		// Asks for a writable handle first. If that returns null or throws, it falls back to
		// getReadableDatabase; an exception from that fallback reaches the caller.
		try {
			db = getWritableDatabase();
			if (db == null) {
				db = getReadableDatabase();
			}
		} catch (Exception e) {
			db = getReadableDatabase();
		}
		return db;
	}

	@Override
	public void close() {
		// Closes only the handle stored by getDatabase, and only while it is open; if getDatabase
		// was never called, this does nothing.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
