/*
 * Keeps a local SQLite table of sheet rows and reads them back by cursor position. Each row holds
 * a title, an icon, a product link and a user text under an autoincrement _id. A caller builds it
 * with a Context, calls open() before any other method, and calls close() when done. The database
 * handle and the Context are static, so every instance shares the handle set by the latest open().
 * Each getter runs a fresh query over the whole table and moves to the asked position, so a
 * position only means something as long as the query returns rows in the same order between calls.
 */
package son.sheetmusic.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_sheet {
    private static final String DATABASE_NAME = "DB_USER6";//tạo 1 database
    private static final String TABLE_ACCOUNT1 = "ACCOUNT1";//key 1 table
    private static final int DATABASE_VERSION = 1;
    /**
     * Static, so building any instance replaces the Context that the next open() of any instance
     * will use.
     */
    private static Context context = null;
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TD = "tieude";
    public static final String COLUMN_ICON = "icon";
    public static final String KEY_PRODULINK = "productlink";
    public static final String COLUMN_USER = "usefor";

    private OpenHelper openHelper;
    /**
     * Shared by all instances and null until open() runs, so open() must come before any query or
     * write.
     */
    static SQLiteDatabase db;


    public Database_sheet(Context c) {
        context = c;
    }

    public Database_sheet open() throws SQLException {
        // A new helper on each open(); getWritableDatabase creates the table through onCreate on
        // first use, or runs onUpgrade when DATABASE_VERSION is higher than the file's.
        openHelper = new OpenHelper(context);
        db = openHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes through this instance's own helper, so open() must have run on this same instance
        // first.
        openHelper.close();
    }

    public void DeleteDb(String d) {
        // Deletes the row whose _id equals d; when no row matches, nothing is deleted and no error
        // is raised.
        db.delete(TABLE_ACCOUNT1, COLUMN_ID + "=?", new String[]{String.valueOf(d)});
    }

    // xoa tat ca du lieu
    public void DeleteAll() {
        // A null where-clause deletes every row; AUTOINCREMENT keeps later ids above the removed
        // ones instead of starting again at 1.
        db.delete(TABLE_ACCOUNT1, null, null);
    }

    // them du lieu
    public long createData(String tieude, String icon, String productlink, String usefor) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TD, tieude);
        cv.put(COLUMN_ICON, icon);
        cv.put(KEY_PRODULINK, productlink);
        cv.put(COLUMN_USER, usefor);
        // Returns the new row's _id, or -1 if the insert fails, for instance when an argument is
        // null, since every column is NOT NULL.
        return db.insert(TABLE_ACCOUNT1, null, cv);
    }

    // xuat db
    public String getData() {
        String[] columns = new String[]{COLUMN_ID, COLUMN_TD, COLUMN_ICON, KEY_PRODULINK, COLUMN_USER};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iDiem = c.getColumnIndex(COLUMN_ID);
        int iT = c.getColumnIndex(COLUMN_TD);
        int iCD = c.getColumnIndex(COLUMN_ICON);
        int iLink = c.getColumnIndex(KEY_PRODULINK);
        int iUser = c.getColumnIndex(COLUMN_USER);
        // An empty table never enters the loop, so the result is an empty string; otherwise there
        // is one newline-ended line per row.
        String result = "";
        for (c.moveToFirst(); !(c.isAfterLast()); c.moveToNext()) {
            result = result + " " + c.getString(iDiem) + " - td:" + c.getString(iT)
                    + " - icon:" + c.getString(iCD) + " - productlink:" + c.getString(iLink)
                     + " - user:" + c.getString(iUser) +"\n";
        }
        c.close();
        return result;
    }

    // so dong tinh den dong co id cua dong cuoi cung
    public int getidmax() {
        String[] columns = new String[]{COLUMN_ID, COLUMN_TD, COLUMN_ICON, KEY_PRODULINK, COLUMN_USER};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iDiem = c.getColumnIndex(COLUMN_ID);
        int id_select_max = 0;
        // Needs at least one row, because the last row's _id is read without checking what
        // moveToLast returned.
        c.moveToLast();
        id_select_max = c.getInt(iDiem);
        c.moveToFirst();
        int i = 1;
        // _id is a unique key, so the walk stops only at the last row and i ends as the row count;
        // with ids 3, 7, 9 the target is 9 and i goes 1, 2, 3.
        while (c.getInt(iDiem) != id_select_max) {
            c.moveToNext();
            i++;
        }
        c.close();
        return i;
    }

    public void updateid(String _id, String _id_mmoi) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, _id_mmoi);
        // Rewrites the primary key of the row whose _id equals _id and leaves the other columns as
        // they are.
        db.update(TABLE_ACCOUNT1, values, COLUMN_ID + "=?", new String[]{_id});
    }

    public String getid(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_TD, COLUMN_ICON, KEY_PRODULINK, COLUMN_USER};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iDiem = c.getColumnIndex(COLUMN_ID);
        // i is a 0-based cursor position, not an _id, and must lie in 0..count-1, since the result
        // of moveToPosition is not checked.
        c.moveToPosition(i);
        String id = c.getString(iDiem);
        c.close();
        return id;
    }

    public String getTd(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_TD, COLUMN_ICON, KEY_PRODULINK, COLUMN_USER};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iT = c.getColumnIndex(COLUMN_TD);
        // Same positional lookup as getid, but reading the title column.
        c.moveToPosition(i);
        String td1 = c.getString(iT);
        c.close();
        return td1;
    }

    public String getIcon(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_TD, COLUMN_ICON, KEY_PRODULINK, COLUMN_USER};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iC = c.getColumnIndex(COLUMN_ICON);
        // Same positional lookup, reading the icon column; i must again lie in 0..count-1.
        c.moveToPosition(i);
        String icon = c.getString(iC);
        c.close();
        return icon;
    }
    public String getProduclink(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_TD, COLUMN_ICON, KEY_PRODULINK, COLUMN_USER};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iC = c.getColumnIndex(KEY_PRODULINK);
        c.moveToPosition(i);
        String productlink = c.getString(iC);
        c.close();
        return productlink;
    }

    public String getUser(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_TD, COLUMN_ICON, KEY_PRODULINK, COLUMN_USER};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iC = c.getColumnIndex(COLUMN_USER);
        c.moveToPosition(i);
        String user = c.getString(iC);
        c.close();
        return user;
    }


    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every text column is NOT NULL, which is why createData's insert fails on a null
            // argument.
            db.execSQL("CREATE TABLE " + TABLE_ACCOUNT1 + " (" + COLUMN_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TD
                    + " TEXT NOT NULL, " + COLUMN_ICON + " TEXT NOT NULL, "
                    + KEY_PRODULINK + " TEXT NOT NULL, " + COLUMN_USER + " TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating the table discards every stored row on an upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT1);
            onCreate(db);
        }
    }


}
