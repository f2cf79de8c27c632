/*
 * Keeps integer values in a one-table SQLite database named DB_USER1, whose ACCOUNT1 table has an
 * autoincrement _id and a required count column. A caller constructs it and calls open() before
 * anything else, because every other method uses the db handle set there, then calls close() when
 * done. Reads rerun a full-table query on each call and address rows by cursor position in that
 * unordered result. DeleteDb and updateid address rows by _id value instead, so a position must go
 * through getid before it is used as an id.
 */
package son.sheetmusic.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_color {
    public static final String COLUMN_CD = "count";
    private static final String DATABASE_NAME = "DB_USER1";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ACCOUNT1 = "ACCOUNT1";
    public static final String COLUMN_ID = "_id";
    /**
     * Static, so every instance shares one handle, and the last open() call decides which helper
     * it came from.
     */
    static SQLiteDatabase db;
    private OpenHelper openHelper;
    /**
     * Also static: open() uses the context from the most recent constructor call.
     */
    private static Context context;

    public Database_color(Context c) {
        context = c;
    }
    public Database_color open() throws SQLException {
        openHelper = new OpenHelper(context);
        db = openHelper.getWritableDatabase();
        return this;
    }

    public void close() {

        openHelper.close();
    }

    /**
     * If no row has that _id, nothing is deleted and no error is raised.
     */
    public void DeleteDb(String id)
    {
        db.delete(TABLE_ACCOUNT1, COLUMN_ID + "=?", new String[] { String.valueOf(id) });
    }
    public void DeleteAll()
    {
        db.delete(TABLE_ACCOUNT1, null, null);
    }
    /**
     * Returns the new row's _id, or -1 when the insert fails, as it does for a null value against
     * the NOT NULL count column.
     */
    public long createData(Integer checkcount) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_CD, checkcount);
        return db.insert(TABLE_ACCOUNT1, null, values);
    }

    /**
     * Builds one line per row, such as " 3 - cd:5", for display; an empty table yields an empty
     * string.
     */
    public String getData()
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CD};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,
                null);
        String result = "";

        int iRow = c.getColumnIndex(COLUMN_ID);
        int iRow1 = c.getColumnIndex(COLUMN_CD);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            result = result + " " + c.getString(iRow)
                    + " - cd:" + c.getInt(iRow1) + "\n";
        }

        c.close();

        return result;
    }
    /**
     * Reads the last row's _id, then walks from the first row counting until it meets that id
     * again, so the result is the row count: ids 2, 5 and 9 give 3. An empty table has no last
     * row, and getInt throws.
     */
    public int getidmax()
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CD};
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
     * Changes a row's primary key; a new_id already used by another row is rejected by the key
     * constraint.
     */
    public void updateid(String id, String new_id) {

        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put(COLUMN_ID, new_id);
        db.update(TABLE_ACCOUNT1, cvUpdate, COLUMN_ID + "=?", new String[] { id });
    }
    /**
     * A position outside 0 to count-1 leaves the cursor off any row, and getString throws.
     */
    public String getid(int i)
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CD};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,null);
        int iRow = c.getColumnIndex(COLUMN_ID);
        c.moveToPosition(i);
        String outtp=c.getString(iRow);

        c.close();

        return outtp;
    }
    public Integer getcd(int i)
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CD};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,null);
        int iRow = c.getColumnIndex(COLUMN_CD);
        c.moveToPosition(i);
        Integer outtp=c.getInt(iRow);

        c.close();

        return outtp;
    }
    /**
     * onCreate runs only when the database file is first made; onUpgrade drops the table, and
     * every row with it, when DATABASE_VERSION is raised.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ACCOUNT1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "count INTEGER NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT1);
            onCreate(db);
        }
    }
}
