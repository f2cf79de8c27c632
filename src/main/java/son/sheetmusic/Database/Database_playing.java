/*
 * Records per-item playback state in the SQLite database DB_USER4, where each ACCOUNT1 row holds a
 * code text and three integers: replay, playing and currenttime. open() must come first, because
 * it sets the static db handle shared by all instances. Reads such as getcode, getreplay, getpl
 * and getcurrentime take a cursor position and rerun a full-table query each time. updatecode,
 * updatepl and updatecurrentime match rows by _id value instead, so a caller reaching a row by
 * position needs getid to get its id before updating it. Reading all four values of one row
 * therefore costs four queries.
 */
package son.sheetmusic.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_playing {
    /**
     * Column literal replay; getreplay and the cd field of getData read it.
     */
    public static final String COLUMN_CD = "replay";
    public static final String COLUMN_PL = "playing";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_TIME = "currenttime";
    private static final String DATABASE_NAME = "DB_USER4";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ACCOUNT1 = "ACCOUNT1";
    public static final String COLUMN_ID = "_id";
    /**
     * Static handle shared by every instance and set only by open().
     */
    static SQLiteDatabase db;
    private OpenHelper openHelper;
    private static Context context;

    public Database_playing(Context c) {
        context = c;
    }
    public Database_playing open() throws SQLException {
        openHelper = new OpenHelper(context);
        db = openHelper.getWritableDatabase();
        return this;
    }

    public void close() {

        openHelper.close();
    }

    public void DeleteDb(String id)
    {
        db.delete(TABLE_ACCOUNT1, COLUMN_ID + "=?", new String[] { String.valueOf(id) });
    }
    public void DeleteAll()
    {
        db.delete(TABLE_ACCOUNT1, null, null);
    }
    /**
     * The argument order differs from the column names: datareplay fills replay and dataplay fills
     * playing. A null code fails NOT NULL, and insert returns -1.
     */
    public long createData(String code, int datareplay, int dataplay,int currenttime) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_CODE, code);
        values.put(COLUMN_CD, datareplay);
        values.put(COLUMN_PL, dataplay);
        values.put(COLUMN_TIME, currenttime);
        return db.insert(TABLE_ACCOUNT1, null, values);
    }

    /**
     * One line per row, for example " 1 - code:abc - cd:0 - pl:1 - tm:42"; an empty table gives an
     * empty string.
     */
    public String getData()
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CODE,COLUMN_CD,COLUMN_PL,COLUMN_TIME};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,
                null);
        String result = "";

        int iRow = c.getColumnIndex(COLUMN_ID);
        int iRow1 = c.getColumnIndex(COLUMN_CODE);
        int iRow2 = c.getColumnIndex(COLUMN_CD);
        int iRow3 = c.getColumnIndex(COLUMN_PL);
        int iRow4 = c.getColumnIndex(COLUMN_TIME);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            result = result + " " + c.getString(iRow)
                    + " - code:" + c.getString(iRow1) + " - cd:" + c.getInt(iRow2) + " - pl:" + c.getInt(iRow3) + " - tm:" + c.getInt(iRow4) + "\n";
        }

        c.close();

        return result;
    }
    /**
     * Returns the number of rows by counting the walk from the first row to the row whose _id
     * equals the last row's, so ids 3, 4 and 10 give 3. Throws on an empty table, since there is
     * no last row to read.
     */
    public int getidmax()
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CODE,COLUMN_CD,COLUMN_PL,COLUMN_TIME};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,
                null);
        int result,result_2;
        int id_max = 1;
        int iRow = c.getColumnIndex(COLUMN_ID);
        c.moveToLast();
        result = c.getInt(iRow);
        c.moveToFirst();
        result_2=1;
        while (c.getInt(iRow) != result) {
            c.moveToNext();
            result_2 = result_2 + 1;
        }
        id_max = result_2;
        c.close();
        return id_max;
    }
    /**
     * Moves a row to a new _id; later update calls must use the new value.
     */
    public void updateid(String id, String new_id) {

        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put(COLUMN_ID, new_id);
        db.update(TABLE_ACCOUNT1, cvUpdate, COLUMN_ID + "=?", new String[] { id });
    }
    /**
     * Converts a cursor position into the _id that the update and delete methods expect; an
     * out-of-range position throws on reading.
     */
    public String getid(int i)
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CODE,COLUMN_CD,COLUMN_PL,COLUMN_TIME};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,null);
        int iRow = c.getColumnIndex(COLUMN_ID);
        c.moveToPosition(i);
        String outtp=c.getString(iRow);

        c.close();

        return outtp;
    }
    public String getcode(int i)
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CODE,COLUMN_CD,COLUMN_PL,COLUMN_TIME};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,null);
        int iRow = c.getColumnIndex(COLUMN_CODE);
        c.moveToPosition(i);
        String outtp=c.getString(iRow);
        c.close();

        return outtp;
    }
    /**
     * The literal _id equals COLUMN_ID; an id with no row updates nothing.
     */
    public void updatecode(String id, String new_code) {

        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put(COLUMN_CODE, new_code);
        db.update(TABLE_ACCOUNT1, cvUpdate, "_id=?", new String[] { id });
    }
    /**
     * Reads replay at cursor position i; a position past the last row throws.
     */
    public int getreplay(int i)
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CODE,COLUMN_CD,COLUMN_PL,COLUMN_TIME};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,
                null);

        int iRow = c.getColumnIndex(COLUMN_CD);
        c.moveToPosition(i);
        int outtp=c.getInt(iRow);
        c.close();

        return outtp;
    }
    public int getpl(int i)
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CODE,COLUMN_CD,COLUMN_PL,COLUMN_TIME};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,
                null);

        int iRow = c.getColumnIndex(COLUMN_PL);
        c.moveToPosition(i);
        int outtp=c.getInt(iRow);
        c.close();

        return outtp;
    }
    public void updatepl(String id, int new_pl) {

        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put(COLUMN_PL, new_pl);
        db.update(TABLE_ACCOUNT1, cvUpdate, "_id=?", new String[] { id });
    }
    /**
     * Sets currenttime for the row with this _id, leaving code, replay and playing as they were.
     */
    public void updatecurrentime(String id, int new_currentime) {

        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put(COLUMN_TIME, new_currentime);
        db.update(TABLE_ACCOUNT1, cvUpdate, "_id=?", new String[] { id });
    }
    public int getcurrentime(int i)
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CODE,COLUMN_CD,COLUMN_PL,COLUMN_TIME};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,
                null);

        int iRow = c.getColumnIndex(COLUMN_TIME);
        c.moveToPosition(i);
        int outtp=c.getInt(iRow);
        c.close();

        return outtp;
    }
    /**
     * onUpgrade discards all stored playback rows and recreates the empty table when
     * DATABASE_VERSION increases.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ACCOUNT1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "code TEXT NOT NULL, replay INTEGER NOT NULL, playing INTEGER NOT NULL,"
                    +"currenttime INTEGER NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT1);
            onCreate(db);
        }
    }
}
