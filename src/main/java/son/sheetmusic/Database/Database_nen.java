/*
 * Saves text entries in the SQLite database nen, in a table ACCOUNT1 whose key column is named id
 * rather than _id and whose single value column is nen. Callers must call open() first, since the
 * static db handle shared by every instance is set there. They then read by cursor position with
 * getid and getcd, or change rows by id value with DeleteDb and updateid, or clear them with
 * DeleteAll, and finally call close().
 */
package son.sheetmusic.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database_nen  {
    // Database Info
    public static final String COLUMN_CD = "nen";
    private static final String DATABASE_NAME = "nen";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ACCOUNT1 = "ACCOUNT1";
    // Table Columns
    public static final String COLUMN_ID = "id";
    /**
     * Shared across instances: calling open() on one instance replaces the handle that every other
     * instance uses.
     */
    static SQLiteDatabase db;
    private OpenHelper openHelper;
    private static Context context;

    public Database_nen(Context c) {
        context = c;
    }
    public Database_nen open() throws SQLException {
        openHelper = new OpenHelper(context);
        db = openHelper.getWritableDatabase();
        return this;
    }

    public void close() {

        openHelper.close();
    }

    /**
     * Deletes the row whose id column equals the argument; an unmatched id removes nothing.
     */
    public void DeleteDb(String id)
    {
        db.delete(TABLE_ACCOUNT1, COLUMN_ID + "=?", new String[] { String.valueOf(id) });
    }
    /**
     * Empties the table, but the AUTOINCREMENT counter is not reset, so new rows continue above
     * the highest id ever used.
     */
    public void DeleteAll()
    {
        db.delete(TABLE_ACCOUNT1, null, null);
    }
    /**
     * A null loimoi fails the NOT NULL constraint on nen, and the call returns -1 instead of a row
     * id.
     */
    public long createData(String loimoi) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_CD, loimoi);
        return db.insert(TABLE_ACCOUNT1, null, values);
    }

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
                    + " - cd:" + c.getString(iRow1) + "\n";
        }

        c.close();

        return result;
    }
    /**
     * Returns the table's row count by counting steps from the first row to the row carrying the
     * last row's id, so ids 7 and 8 give 2. With no rows the cursor cannot move to a last row, and
     * getInt throws.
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
     * Rewrites a row's id; choosing one already taken fails on the primary key.
     */
    public void updateid(String id, String new_id) {

        ContentValues cvUpdate = new ContentValues();
        cvUpdate.put(COLUMN_ID, new_id);
        db.update(TABLE_ACCOUNT1, cvUpdate, COLUMN_ID + "=?", new String[] { id });
    }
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
    /**
     * Reads the nen value at cursor position i; an i beyond the last row throws when the value is
     * read.
     */
    public String getcd(int i)
    {
        String[] columns = new String[]{COLUMN_ID, COLUMN_CD};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null,
                null);

        int iRow = c.getColumnIndex(COLUMN_CD);
        c.moveToPosition(i);
        String outtp=c.getString(iRow);
        c.close();

        return outtp;
    }
    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The key column literal must stay id to match COLUMN_ID, or every query and update
            // here names a missing column.
            db.execSQL("CREATE TABLE ACCOUNT1 (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "nen TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT1);
            onCreate(db);
        }
    }
}
