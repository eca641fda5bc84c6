/*
 * Keeps a local SQLite table of generic rows, each with a numeric item id, twelve text slots and a
 * type string that groups the rows. SQLiteOpenHelper creates the table on first open. On a version
 * change it drops and recreates the table, which discards all stored rows. addfav inserts rows.
 * The query methods filter by type, sometimes together with item1 or item8, and return one column
 * picked by its position in the SELECT * result. The delete methods remove rows by type, or by
 * type and item1.
 */
package in.healthapp.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHandler_Large extends SQLiteOpenHelper {
    // All Static variables
// Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "db_favorites_extra_large";
    // Favorites table name
    private static final String TABLE_FAVORITES = "favourites_extra_large";
    // Favorites Table Columns names
    public static final String KEY_ROW_ID = "id";
    public static final String KEY_ID = "itemid";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ITEM1 = "item1";
    public static final String KEY_ITEM2 = "item2";
    public static final String KEY_ITEM3 = "item3";
    public static final String KEY_ITEM4 = "item4";
    public static final String KEY_ITEM5 = "item5";
    public static final String KEY_ITEM6 = "item6";
    public static final String KEY_ITEM7 = "item7";
    public static final String KEY_ITEM8 = "item8";
    public static final String KEY_ITEM9 = "item9";
    public static final String KEY_ITEM10 = "item10";
    public static final String KEY_ITEM11 = "item11";
    public static final String KEY_ITEM12 = "item12";
    public DatabaseHandler_Large dh;
    ArrayList<HashMap<String, String>> favobj;

    public DatabaseHandler_Large(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes the getters use: id is 0, itemid is 1, item1 to
        // item12 are 2 to 13, and type is 14. Because id is INTEGER PRIMARY KEY, SQLite fills it
        // in when an insert leaves it out.
        String CREATE_FAVORITES_TABLE = "CREATE TABLE " + TABLE_FAVORITES + "("
                + KEY_ROW_ID + " INTEGER PRIMARY KEY," + KEY_ID + " INTEGER,"
                + KEY_ITEM1 + " TEXT," + KEY_ITEM2 + " TEXT,"
                + KEY_ITEM3 + " TEXT," + KEY_ITEM4 + " TEXT,"
                + KEY_ITEM5 + " TEXT," + KEY_ITEM6 + " TEXT,"
                + KEY_ITEM7 + " TEXT," + KEY_ITEM8 + " TEXT,"
                + KEY_ITEM9 + " TEXT," + KEY_ITEM10 + " TEXT,"
                + KEY_ITEM11 + " TEXT," + KEY_ITEM12 + " TEXT,"
                + KEY_TYPE + " TEXT )";
        db.execSQL(CREATE_FAVORITES_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITES);
        // Create tables again
        onCreate(db);
    }

    /**
     * No row id is supplied, so SQLite assigns one; the connection is closed after the insert.
     */
    public void addfav(int id, String item1, String item2, String item3, String item4, String item5, String item6, String item7, String item8, String item9, String item10, String item11, String item12, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, id);
        values.put(KEY_ITEM1, item1);
        values.put(KEY_ITEM2, item2);
        values.put(KEY_ITEM3, item3);
        values.put(KEY_ITEM4, item4);
        values.put(KEY_ITEM5, item5);
        values.put(KEY_ITEM6, item6);
        values.put(KEY_ITEM7, item7);
        values.put(KEY_ITEM8, item8);
        values.put(KEY_ITEM9, item9);
        values.put(KEY_ITEM10, item10);
        values.put(KEY_ITEM11, item11);
        values.put(KEY_ITEM12, item12);
        values.put(KEY_TYPE, type);

        db.insert(TABLE_FAVORITES, null, values);
        db.close(); // Closing database connection
        Log.i("Added", "Added" + item1);
    }

    /**
     * The statement is closed in finally, so it is released even when the query throws; the long
     * result is narrowed to int.
     */
    public int getmaxid() {
        SQLiteDatabase db = this.getWritableDatabase();
        String MAX_ID_QUERY = "SELECT MAX(id) FROM favourites_extra_large";
        SQLiteStatement s = db.compileStatement(MAX_ID_QUERY);
        try {
            return (int) s.simpleQueryForLong();
        } finally {
            s.close();
        }
    }

    /**
     * Removes every row of the given type and leaves rows of other types untouched.
     */
    public void clearall(String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The type is bound as an argument rather than joined into the SQL text.
        db.execSQL("DELETE FROM favourites_extra_large WHERE type=?;", new Object[]{String.valueOf(type)});
    }

    public void delete(String id, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM favourites_extra_large WHERE item1 = ? AND type=?;",
                new Object[]{String.valueOf(id), String.valueOf(type)});
    }


    /**
     * id is a column index into the SELECT * row, not a row id. With id 2 the method returns item1
     * of every row whose type matches, or an empty list when no row matches.
     */
    public List<String> getData(int id, String type) {
        List<String> Data = new ArrayList<String>();
        String selectQuery = "SELECT * FROM favourites_extra_large WHERE type = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
        if (cursor.moveToFirst()) {
            do {
                Data.add(cursor.getString(id));
                Log.i("cache retreived", "cache retreived");
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Data;
    }

    /**
     * Counts rows of all types by fetching every row and reading the cursor's size.
     */
    public int getCount() {
        String countQuery = "SELECT  * FROM " + TABLE_FAVORITES;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns true when at least one row has this item1 and type; the cursor is closed on both
     * paths.
     */
    public boolean CheckTrackIsInList(String id, String type) {
        String selectQuery = "SELECT * FROM favourites_extra_large WHERE item1 = ? AND type=?;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id), String.valueOf(type)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Returns column id of the first row the query yields for this type, or an empty string when
     * no row matches. With no ORDER BY, the first row is whichever row SQLite returns first.
     */
    public String FirstItemQueue(int id, String type) {
        String LastItem = "";
        String selectQuery = "SELECT * FROM favourites_extra_large WHERE type = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(type)});
        if (cursor.moveToFirst()) {
            LastItem = cursor.getString(id);
            Log.i("cache retreived", "cache retreived");
        }
        cursor.close();
        return LastItem;
    }

    /**
     * Works like getData but also requires item8 to equal album_id.
     */
    public List<String> getData_Downloaded(int id, String album_id, String type) {
        List<String> Data = new ArrayList<String>();
        String selectQuery = "SELECT * FROM favourites_extra_large WHERE item8=? AND type=?;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(album_id), String.valueOf(type)});
        if (cursor.moveToFirst()) {
            do {
                Data.add(cursor.getString(id));
                Log.i("cache retreived", "cache retreived");
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Data;
    }

    /**
     * Works like getData but also requires item1 to equal current_date.
     */
    public List<String> getData_CurrentDate(int id, String current_date, String type) {
        List<String> Data = new ArrayList<String>();
        String selectQuery = "SELECT * FROM favourites_extra_large WHERE item1=? AND type=?;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(current_date), String.valueOf(type)});
        if (cursor.moveToFirst()) {
            do {
                Data.add(cursor.getString(id));
                Log.i("cache retreived", "cache retreived");
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Data;
    }

    /**
     * Deletes by item1 and type, the same filter used by delete and CheckTrackIsInList.
     */
    public void delete_Downloaded_Album(String album_id, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM favourites_extra_large WHERE item1=? AND type=?;",
                new Object[]{String.valueOf(album_id), String.valueOf(type)});
    }
}
