/*
 * Stores user accounts in their own SQLite table and reads them back by cursor position. Each row
 * is a username, a salted PBKDF2 password string and a date text. open() must run before anything
 * else, and the database handle and the Context are static and shared by every instance.
 * createData and updatecd both pass the password through hash with a fresh random salt, so the
 * table holds only "salt:hash" strings. checkcd reads the stored string back, takes the salt out
 * of it and hashes the candidate with that salt to compare. Each positional getter queries the
 * whole table again.
 */
package son.sheetmusic.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stores username, password hash and date rows. It uses a separate database file from Database_sheet,
 * so the shared table name ACCOUNT1 does not collide.
 */
public class Database_user {
    private static final String DATABASE_NAME = "DB_USER7";//tạo 1 database
    private static final String TABLE_ACCOUNT1 = "ACCOUNT1";//key 1 table
    // 2: passwords are kept as salted hashes; onUpgrade drops the plain-text rows of version 1,
    // so a user logged in before asks for one new login.
    private static final int DATABASE_VERSION = 2;
    private static Context context = null;
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "username";
    public static final String COLUMN_PASS = "password";
    public static final String COLUMN_DATE = "date";

    private OpenHelper openHelper;
    static SQLiteDatabase db;


    public Database_user(Context c) {
        context = c;
    }

    public Database_user open() throws SQLException {
        openHelper = new OpenHelper(context);
        // Opening a file of version 1 runs onUpgrade here, which removes the old rows before any
        // use.
        db = openHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        openHelper.close();
    }

    public void DeleteDb(String d) {
        // Deletes the row whose id equals d; when no row matches, nothing is deleted.
        db.delete(TABLE_ACCOUNT1, COLUMN_ID + "=?", new String[]{String.valueOf(d)});
    }

    // xoa tat ca du lieu
    public void DeleteAll() {
        db.delete(TABLE_ACCOUNT1, null, null);
    }

    // them du lieu
    public long createData(String username, String password, String date) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_NAME, username);
        // A null salt makes a new random one on each call, so storing the same password twice
        // gives two different strings, and only checkcd can match them.
        cv.put(COLUMN_PASS, hash(password, null));
        cv.put(COLUMN_DATE, date);
        // Returns the new row id, or -1 if the insert fails, as when username or date is null
        // against the NOT NULL columns.
        return db.insert(TABLE_ACCOUNT1, null, cv);
    }

    // xuat db
    public String getData() {
        String[] columns = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PASS, COLUMN_DATE};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iDiem = c.getColumnIndex(COLUMN_ID);
        int iT = c.getColumnIndex(COLUMN_NAME);
        int iCD = c.getColumnIndex(COLUMN_PASS);
        int iDate = c.getColumnIndex(COLUMN_DATE);
        // An empty table gives an empty string; the cd field shows the stored "salt:hash", not the
        // password.
        String result = "";
        for (c.moveToFirst(); !(c.isAfterLast()); c.moveToNext()) {
            result = result + " " + c.getString(iDiem) + " - td:" + c.getString(iT)
                    + " - cd:" + c.getString(iCD) + " - date:" + c.getString(iDate) + "\n";
        }
        c.close();
        return result;
    }

    // so dong tinh den dong co id cua dong cuoi cung
    public int getidmax() {
        String[] columns = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PASS, COLUMN_DATE};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iDiem = c.getColumnIndex(COLUMN_ID);
        int id_select_max = 0;
        // Needs at least one row, because the last row's id is read without checking moveToLast.
        c.moveToLast();
        id_select_max = c.getInt(iDiem);
        c.moveToFirst();
        int i = 1;
        // id is unique, so this stops only at the last row and returns the row count; ids 2, 4, 5
        // give i = 3.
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
        db.update(TABLE_ACCOUNT1, values, COLUMN_ID + "=?", new String[]{_id});
    }

    public String getid(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PASS, COLUMN_DATE};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iDiem = c.getColumnIndex(COLUMN_ID);
        // i is a 0-based cursor position in 0..count-1, not an id.
        c.moveToPosition(i);
        String id = c.getString(iDiem);
        c.close();
        return id;
    }

    public String gettd(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PASS, COLUMN_DATE};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iT = c.getColumnIndex(COLUMN_NAME);
        c.moveToPosition(i);
        String td1 = c.getString(iT);
        c.close();
        return td1;
    }

    /**
     * This reads the stored password hash ("salt:hash", see hash) at position i.
     */
    public String getcd(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PASS, COLUMN_DATE};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iC = c.getColumnIndex(COLUMN_PASS);
        c.moveToPosition(i);
        String password = c.getString(iC);
        c.close();
        return password;
    }

    public void updatecd(String _id, String _cd_moi) {
        ContentValues values = new ContentValues();
        // The new password gets a new salt, so the stored string changes even when the same
        // password is set again.
        values.put(COLUMN_PASS, hash(_cd_moi, null));
        db.update(TABLE_ACCOUNT1, values, COLUMN_ID + "=?", new String[]{_id});
    }

    /**
     * Whether password is the one stored at position i.
     */
    public boolean checkcd(int i, String password) {
        String stored = getcd(i);
        // Base64 has no ':' character, so the first ':' always separates the salt written by hash
        // from the key.
        byte[] salt = Base64.decode(stored.substring(0, stored.indexOf(':')), Base64.NO_WRAP);
        // Hashing with the stored salt must reproduce the whole stored string; isEqual compares
        // every byte, so the time taken does not depend on where the first mismatch is.
        return MessageDigest.isEqual(stored.getBytes(), hash(password, salt).getBytes());
    }

    /**
     * "salt:hash" of the password by PBKDF2, both in Base64; a null salt takes a new random one.
     */
    private static String hash(String password, byte[] salt) {
        if (salt == null) {
            // 16 random bytes encode to 24 Base64 characters and the 32-byte key to 44, so a
            // stored value is 69 characters including the ':'.
            salt = new byte[16];
            new SecureRandom().nextBytes(salt);
        }
        try {
            // 10000 iterations of HMAC-SHA1 derive a 256-bit key; changing the algorithm, the
            // count or the length would make checkcd reject every password already stored.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing algorithm turns into an unchecked exception, so createData, updatecd and
            // checkcd declare no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String getdate(int i) {
        String[] columns = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_PASS, COLUMN_DATE};
        Cursor c = db.query(TABLE_ACCOUNT1, columns, null, null, null, null, null);
        int iDate = c.getColumnIndex(COLUMN_DATE);
        c.moveToPosition(i);
        String date = c.getString(iDate);
        c.close();
        return date;
    }


    private static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_ACCOUNT1 + " (" + COLUMN_ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME
                    + " TEXT NOT NULL, " + COLUMN_PASS + " TEXT NOT NULL, " + COLUMN_DATE + " TEXT NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version rise drops the table, discarding every account, and recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT1);
            onCreate(db);
        }
    }


}
