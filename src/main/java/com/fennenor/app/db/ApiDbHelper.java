/*
 * Caches two kinds of data in a local SQLite database: objects serialized to JSON with Gson, keyed
 * by an id built from a class and string arguments and guarded by a hash and a dirty flag, and raw
 * content strings keyed by a URL hash with an update timestamp. Constructing an ApiDbHelper
 * registers it with the nested static DatabaseManager, and every public method reaches the
 * database through that manager, so a helper must be constructed before any other call or
 * getInstance throws. Reads return null when a row is missing, marked dirty or, where a hash is
 * passed, stored with a different hash. Writes first look the row up and then update or insert,
 * and these lookup-then-write methods are synchronized on the helper. Any schema version change
 * drops both tables and recreates them empty.
 */
package com.fennenor.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.fennenor.app.util.DebugUtil;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.Date;

public class ApiDbHelper extends SQLiteOpenHelper {
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Raising or lowering this number makes SQLite call onUpgrade or onDowngrade on the next open,
     * and both of them wipe every cached row.
     */
    public static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "ApiResponseReader.db";
    /**
     * _ID is the integer row key, but lookups use the text id column, which has no unique
     * constraint, so one row per id depends on saveOrUpate looking up before it inserts.
     */
    public static final String CREATE_API_RESPONSE_TABLE =
            "CREATE TABLE " + ReaderContract.ApiResponse.TABLE_NAME + " (" +
                    ReaderContract.ApiResponse._ID + INTEGER_TYPE + " PRIMARY KEY," +
                    ReaderContract.ApiResponse.COLUMN_NAME_DIRTY + INTEGER_TYPE +  COMMA_SEP +
                    ReaderContract.ApiResponse.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                    ReaderContract.ApiResponse.COLUMN_NAME_HASH + TEXT_TYPE + COMMA_SEP +
                    ReaderContract.ApiResponse.COLUMN_NAME_JSON + TEXT_TYPE +
            " )";
    /**
     * SQLite fills updated_at on insert; saveOrUpdateUrlResponse sets it explicitly on update.
     */
    public static final String CREATE_URL_CACHE_TABLE =
            "CREATE TABLE " + ReaderContract.UrlResponse.TABLE_NAME + " (" +
                    ReaderContract.UrlResponse._ID + INTEGER_TYPE + " PRIMARY KEY," +
                    ReaderContract.UrlResponse.COLUMN_HASH + TEXT_TYPE + COMMA_SEP +
                    ReaderContract.UrlResponse.COLUMN_CONTENT + TEXT_TYPE + COMMA_SEP +
                    ReaderContract.UrlResponse.COLUMN_UPDATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
            " )";

    public ApiDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // DatabaseManager keeps only the first helper ever constructed, so later instances read
        // and write through that first helper's database.
        DatabaseManager.initializeInstance(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first created, during the first getWritableDatabase call.
        db.execSQL(CREATE_API_RESPONSE_TABLE);
        db.execSQL(CREATE_URL_CACHE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops both cache tables and recreates them, so an upgrade throws away all cached data
        // instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + ReaderContract.UrlResponse.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ReaderContract.ApiResponse.TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled like an upgrade; the default SQLiteOpenHelper onDowngrade would
        // throw instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    public void clear() {
        // Deletes every row from both tables but keeps the schema.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL("delete from " + ReaderContract.ApiResponse.TABLE_NAME);
        db.execSQL("delete from " + ReaderContract.UrlResponse.TABLE_NAME);
    }

    public String getUrlResponse(String urlHash) {
        // Overload that fetches the shared writable database itself.
        return getUrlResponse(urlHash, DatabaseManager.getInstance().getDatabase());
    }

    /**
     * Takes the database as a parameter so saveOrUpdateUrlResponse can reuse the handle it already
     * holds; returns only the cached content, or null when urlHash is null or no row matches.
     */
    public String getUrlResponse(String urlHash, SQLiteDatabase db) {
        DebugUtil.shouldNotRunInMainThread();

        if (urlHash == null)
            return null;

        String[] projection = {
                ReaderContract.UrlResponse.COLUMN_UPDATED_AT,
                ReaderContract.UrlResponse.COLUMN_HASH,
                ReaderContract.UrlResponse.COLUMN_CONTENT
        };
        // With LIKE, "%" and "_" in urlHash act as wildcards and ASCII letters compare
        // case-insensitively, whereas the update in saveOrUpdateUrlResponse matches with "=".
        String selection = ReaderContract.UrlResponse.COLUMN_HASH + " LIKE ?";
        String[] selectionArgs = {urlHash};

        Cursor cursor = db.query(
                ReaderContract.UrlResponse.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null);

        ReaderContract.UrlResponse response = new ReaderContract.UrlResponse();
        // On an empty result moveToFirst returns false and the count check below returns null; the
        // finally block still closes the cursor.
        cursor.moveToFirst();
        try {
            if (cursor.getCount() == 0)
                return null;

            // Timestamp.valueOf expects "yyyy-mm-dd hh:mm:ss[.f...]", the shape of both the
            // CURRENT_TIMESTAMP default and the Timestamp.toString value written on update;
            // updatedAt and hash fill the holder, but only content is returned.
            response.updatedAt
                    = Timestamp.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.UrlResponse.COLUMN_UPDATED_AT)));
            response.content
                    = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.UrlResponse.COLUMN_CONTENT));
            response.hash
                    = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.UrlResponse.COLUMN_HASH));
        } catch (CursorIndexOutOfBoundsException e) {
            cursor.close();
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }
        return response.content;
    }

    /**
     * Returns true when a new row was inserted and false when an existing row was overwritten;
     * synchronized so the existence check and the write are not split by another synchronized call
     * on this helper.
     */
    public synchronized boolean saveOrUpdateUrlResponse(String urlHash, String content) {
        DebugUtil.shouldNotRunInMainThread();
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(ReaderContract.UrlResponse.COLUMN_HASH, urlHash);
        values.put(ReaderContract.UrlResponse.COLUMN_CONTENT, content);

        // The existing row is detected through the content returned by the lookup, which decides
        // between update and insert.
        if (getUrlResponse(urlHash, db) != null) {
            //  Update
            values.put(ReaderContract.UrlResponse.COLUMN_UPDATED_AT, new Timestamp(new Date().getTime()).toString());
            db.update (
                    ReaderContract.UrlResponse.TABLE_NAME,
                    values,
                    ReaderContract.UrlResponse.COLUMN_HASH + "=?",
                    new String[]{ urlHash })
            ;
            return false;
        } else {
            /*  Insert  */
            db.insert(
                    ReaderContract.UrlResponse.TABLE_NAME,
                    null,
                    values);
            return true;
        }
    }

    /**
     * Returns the Gson-decoded object only when a clean row exists whose stored hash equals hash,
     * ignoring case; a null hash never matches, so the call then returns null.
     */
    public Object getApiResponse(String hash, Class type, String... args) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The id comes from generateId, so type and args must match those passed to saveOrUpate;
        // for example String.class with ("en") reads the row written for String.class with ("en").
        ReaderContract.ApiResponse response = getApiResponse(generateId(type, args), db);
        if (response == null || response.dirty || !response.hash.equalsIgnoreCase(hash)) {
            return null;
        }
        // Parses the stored JSON back into type; the caller has to cast the returned Object.
        return new Gson().fromJson(response.json, type);
    }

    /**
     * Same lookup without a hash check: any row that is not marked dirty is returned.
     */
    public Object getApiResponse(Class type, String... args) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ReaderContract.ApiResponse response = getApiResponse(generateId(type, args), db);
        if (response == null || response.dirty) {
            return null;
        }
        return new Gson().fromJson(response.json, type);
    }

    /**
     * Reads the first row whose id equals the given id exactly and copies it into a holder, or
     * returns null when no row matches.
     */
    protected synchronized ReaderContract.ApiResponse getApiResponse(String id, SQLiteDatabase db) {
        String[] projection = {
                ReaderContract.ApiResponse.COLUMN_NAME_ID,
                ReaderContract.ApiResponse.COLUMN_NAME_HASH,
                ReaderContract.ApiResponse.COLUMN_NAME_JSON,
                ReaderContract.ApiResponse.COLUMN_NAME_DIRTY,
        };
        String selection = ReaderContract.ApiResponse.COLUMN_NAME_ID + "=?";
        String[] selectionArgs = {id};

        Cursor cursor = db.query(
                ReaderContract.ApiResponse.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        ReaderContract.ApiResponse response = new ReaderContract.ApiResponse();
        // When nothing matches, moveToFirst fails and the first getString throws
        // CursorIndexOutOfBoundsException; catching it is how the not-found case reaches the null
        // return.
        cursor.moveToFirst();
        try {
            response.id = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.ApiResponse.COLUMN_NAME_ID));
            response.json = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.ApiResponse.COLUMN_NAME_JSON));
            response.hash = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.ApiResponse.COLUMN_NAME_HASH));
            // Any non-zero stored value counts as dirty; saveOrUpate stores false, which Android
            // writes as 0.
            response.dirty = (cursor.getInt(cursor.getColumnIndexOrThrow(ReaderContract.ApiResponse.COLUMN_NAME_DIRTY)) == 0)? false : true;
        } catch (CursorIndexOutOfBoundsException e) {
            cursor.close();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return response;
    }

    public void clearApiResponse (Class type, String... args) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The id itself and ids built from the same type and args plus further args ("_" and more)
        // are deleted; "%", "_" and the backslash in the id match only themselves.
        String id = generateId(type, args);
        // For example, String.class with ("en") gives id "class java.lang.String_en" and pattern
        // "class java.lang.String\_en\_%", deleting "class java.lang.String_en" and "class
        // java.lang.String_en_7" but not "class java.lang.String_eng".
        db.execSQL("delete from "+ ReaderContract.ApiResponse.TABLE_NAME + " where " + ReaderContract.ApiResponse.COLUMN_NAME_ID + " = ? OR " + ReaderContract.ApiResponse.COLUMN_NAME_ID + " LIKE ? ESCAPE '\\'",
                new Object[]{ id, id.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "\\_%" });
    }

    /**
     * Flags the row so both public getApiResponse overloads return null and the next saveOrUpate
     * rewrites it even with an unchanged hash; a missing row is left alone.
     */
    public void setApiResponseDirty (Class type, String... args) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        setDirty(generateId(type, args), db);
    }

    /**
     * Serializes data with Gson and stores it under the id built from type and args; returns true
     * when a row was written and false when a clean row with the same hash was already stored.
     */
    public boolean saveOrUpate(Class type, Object data, String hash, String... args) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        String json = new Gson().toJson(data);

        return saveOrUpate(
                generateId(type, args),
                json,
                hash, db
        );
    }

    /**
     * Starts from Class.toString, which prefixes a kind such as "class ", and appends "_" plus
     * each non-empty arg; for example String.class with ("en", "", "7") gives "class
     * java.lang.String_en_7", the same id as ("en", "7").
     */
    private String generateId(Class type, String... args) {
        StringBuilder builder = new StringBuilder();
        builder.append(type.toString());
        for (String arg : args) {
            if (arg.length() != 0)
                builder.append("_" + arg);
        }
        return builder.toString();
    }

    /**
     * Missing or already dirty rows are left untouched; marking a row dirty keeps its JSON and
     * hash in place.
     */
    protected synchronized void setDirty(String id, SQLiteDatabase db) {
        ReaderContract.ApiResponse oldResponse = getApiResponse(id, db);
        if (oldResponse == null || oldResponse.dirty) return;

        /*  Update  */
        ContentValues values = new ContentValues();
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_DIRTY, 1);
        db.update (
                ReaderContract.ApiResponse.TABLE_NAME,
                values,
                ReaderContract.ApiResponse.COLUMN_NAME_ID + "=?",
                new String[]{ id })
        ;
    }

    /**
     * Skips the write when a clean row already holds the same hash; the comparison here is exact,
     * while the hash-checked read ignores case.
     */
    protected synchronized boolean saveOrUpate(String id, String json, String hash, SQLiteDatabase db) {
        ReaderContract.ApiResponse oldResponse = getApiResponse(id, db);

        // For example, a clean stored hash "a1" and a new hash "a1" return false with no write; a
        // dirty row or a stored hash "a2" is rewritten and the dirty flag cleared.
        if (oldResponse != null && oldResponse.hash.equals(hash) && !oldResponse.dirty) return false;

        /*  Save    */
        ContentValues values = new ContentValues();
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_ID, id);
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_HASH, hash);
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_JSON, json);
        // Every fresh write clears the dirty flag.
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_DIRTY, false);

        // The earlier lookup decides between updating the existing row and inserting a new one.
        if (oldResponse != null) {
            /*  Update  */
            db.update(
                    ReaderContract.ApiResponse.TABLE_NAME,
                    values,
                    ReaderContract.ApiResponse.COLUMN_NAME_ID + "=?",
                    new String[]{ id });
        } else {
            /*  Insert  */
            db.insert(
                    ReaderContract.ApiResponse.TABLE_NAME,
                    null,
                    values);
        }
        return true;
    }

    /**
     * Process-wide holder of the first registered helper; each public method of ApiDbHelper gets
     * its database here.
     */
    private static class DatabaseManager {

        private static DatabaseManager instance;
        private static SQLiteOpenHelper mDatabaseHelper;

        /**
         * Once an instance exists, later calls are ignored, so the registered helper is never
         * replaced.
         */
        public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
            if (instance == null) {
                instance = new DatabaseManager();
                mDatabaseHelper = helper;
            }
        }

        /**
         * Throws until an ApiDbHelper has been constructed.
         */
        public static synchronized DatabaseManager getInstance() {

            if (instance == null) {
                throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                        " is not initialized, call initialize(..) method first.");
            }

            return instance;
        }

        public SQLiteDatabase getDatabase() {
            // SQLiteOpenHelper opens the database on the first call, running onCreate or onUpgrade
            // as needed, and returns the same open database on later calls.
            return mDatabaseHelper.getWritableDatabase();
        }
    }

    /**
     * Holds the table and column names; the nested classes also serve as plain row holders filled
     * from cursors.
     */
    private static class ReaderContract {
        /**
         * BaseColumns supplies the _ID column name used as the integer primary key.
         */
        private static class ApiResponse implements BaseColumns {
            public static final String TABLE_NAME = "ApiResponse";
            public static final String COLUMN_NAME_ID = "id";
            public static final String COLUMN_NAME_HASH = "hash";
            public static final String COLUMN_NAME_JSON = "json";
            public static final String COLUMN_NAME_DIRTY = "dirty";

            private String id;
            private String json;
            private String hash;
            /**
             * Starts as clean; getApiResponse overwrites it from the stored integer.
             */
            private boolean dirty = false;
        }
        private static class UrlResponse implements BaseColumns {
            public static final String TABLE_NAME = "UrlResponse";
            public static final String COLUMN_HASH = "hash";
            public static final String COLUMN_CONTENT = "content";
            public static final String COLUMN_UPDATED_AT = "updated_at";

            private Timestamp updatedAt;
            private String content;
            private String hash;
        }
    }
}
