/*
 * Exposes one SQLite database file through a ContentProvider, mapping six content URIs onto six
 * tables: chat messages, users, rooms, search history, a wish list and recently viewed goods. Each
 * call first resolves its URI to a table code with the shared static UriMatcher, then works on the
 * database opened by the nested SQLiteOpenHelper, which onCreate creates. Insert, delete and
 * update notify observers of the touched URI after writing, and query registers the request URI on
 * its cursor so those notifications reach it. Only bare table paths match, so a URI with a row id
 * appended is rejected.
 */
package kr.co.j2n.ppleshoppro.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class CommerceDAO extends ContentProvider {

    /**
     * Every URI below and every matcher entry is built from this string, so callers reach these
     * tables only through URIs carrying it.
     */
    public static final String AUTHORITY = "kr.co.j2n.ppleshoppro.db.CommerceDAO";
    /**
     * Table URIs handed to callers. Each path segment matches one addURI entry in the static
     * block, and insert appends the new row id to one of these.
     */
    public static final Uri CHAT_URI = Uri.parse("content://" + AUTHORITY
            + "/commerce_chats");
    public static final Uri USER_URI = Uri.parse("content://" + AUTHORITY
            + "/commerce_users");
    public static final Uri ROOM_URI = Uri.parse("content://" + AUTHORITY
            + "/commerce_rooms");

    public static final Uri SEARCH_HISTORY_URI = Uri.parse("content://" + AUTHORITY
            + "/search");

    public static final Uri WISH_URI = Uri.parse("content://" + AUTHORITY
            + "/wish");

    public static final Uri RECENT_URI = Uri.parse("content://" + AUTHORITY
            + "/recent");

    /**
     * Each type is the platform's single-item cursor base type followed by the table path; getType
     * returns one of them for each matched URI.
     */
    public static final String CHAT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/commerce_chats";
    public static final String USER_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/commerce_users";
    public static final String ROOM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/commerce_rooms";

    public static final String SEARCH_HISTORY_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/search";

    public static final String WISH_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/wish";

    public static final String RECENT_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
            + "/recent";

    /**
     * Match codes returned by URI_MATCHER. They only need to be distinct from each other and from
     * NO_MATCH (-1), so skipping 2 has no effect.
     */
    private static final int CHAT_DATABASE = 1;
    private static final int USER_DATABASE = 3;
    private static final int ROOM_DATABASE = 4;
    private static final int SEARCH_DATABASE = 5;
    private static final int WISH_DATABASE = 6;
    private static final int RECENT_DATABASE = 7;


    /**
     * An unknown path resolves to NO_MATCH, which every switch below sends to its default branch
     * and an exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Registered once when the class loads. No pattern has a '#' or '*' segment, so only the
        // exact table path matches.
        URI_MATCHER.addURI(AUTHORITY, "commerce_chats", CHAT_DATABASE);
        URI_MATCHER.addURI(AUTHORITY, "commerce_users", USER_DATABASE);
        URI_MATCHER.addURI(AUTHORITY, "commerce_rooms", ROOM_DATABASE);
        URI_MATCHER.addURI(AUTHORITY, "search", SEARCH_DATABASE);
        URI_MATCHER.addURI(AUTHORITY, "wish", WISH_DATABASE);
        URI_MATCHER.addURI(AUTHORITY, "recent", RECENT_DATABASE);
    }

    /**
     * Created in onCreate and shared by all operations. The helper opens or creates the file on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    private CommerceChatDatabaseHelper mOpenHelper;

    /**
     * Holds the CREATE statements for the six tables and the chat index, builds them all on a
     * fresh install and alters the schema from older versions in onUpgrade.
     */
    public class CommerceChatDatabaseHelper extends SQLiteOpenHelper {
        /**
         * _id is an autoincrement key. user_seq, user_name and timestamp are required, while
         * user_profile may be null.
         */
        private final String commerce_user_table = "create table "
                + "commerce_users" + " ( " + "_id"
                + " integer primary key autoincrement, user_seq"
                + " text not null, user_name"
                + " text not null, user_profile"
                + " text, timestamp"
                + " text not null);";
        /**
         * room_type and room_user are required and room_name is optional.
         */
        private final String commerce_room_table = "create table "
                + "commerce_rooms" + " ( " + "_id"
                + " integer primary key autoincrement, room_type"
                + " text not null, room_name"
                + " text, room_user"
                + " text not null );";

        /**
         * Search history keeps only the entered text and its autoincrement _id.
         */
        private final String search_history_table = "create table "
                + "search" + " ( " + "_id"
                + " integer primary key autoincrement, txt"
                + " text not null);";

        /**
         * Every goods field, prices included, is stored as text. Only GOODS_IDX, GOODS_NAME and
         * date are required, so an insert missing one of them fails.
         */
        private final String wish_table = "create table "
                + "wish" + " ( " + "_id"
                + " integer primary key autoincrement, GOODS_IDX"
                + " text not null, GOODS_NAME"
                + " text not null, GOODS_PTN_IDX"
                + " text, GOODS_PRICE_SELL"
                + " text, GOODS_PRICE_RETAIL"
                + " text, GOODS_PTN_MNG_CODE"
                + " text, GOODS_KEYWORD"
                + " text, GOODS_DELI_DEFAULT_RULE_YN"
                + " text, GOODS_DELI_FEE"
                + " text, GOODS_DELI_FEE_EACH_YN"
                + " text,GOODS_DISPLAY_YN"
                + " text,GOODS_DT_DISPLAY"
                + " text, GOODS_DISPLAY_ALWAYS_YN"
                + " text, GOODS_DT_EXPIRE_DISPLAY"
                + " text, GOODS_RGDT"
                + " text, GOODS_PROMOTION_NO"
                + " text, GOODS_STOCK_TYPE"
                + " text, GOODS_TEMP_YN"
                + " text, GOODS_IMAGES"
                + " text, date"
                + " text not null);";

        /**
         * Same column layout as wish, so a row's values can move between the two tables with the
         * same keys.
         */
        private final String recent_table = "create table "
                + "recent" + " ( " + "_id"
                + " integer primary key autoincrement, GOODS_IDX"
                + " text not null, GOODS_NAME"
                + " text not null, GOODS_PTN_IDX"
                + " text, GOODS_PRICE_SELL"
                + " text, GOODS_PRICE_RETAIL"
                + " text, GOODS_PTN_MNG_CODE"
                + " text, GOODS_KEYWORD"
                + " text, GOODS_DELI_DEFAULT_RULE_YN"
                + " text, GOODS_DELI_FEE"
                + " text, GOODS_DELI_FEE_EACH_YN"
                + " text,GOODS_DISPLAY_YN"
                + " text,GOODS_DT_DISPLAY"
                + " text, GOODS_DISPLAY_ALWAYS_YN"
                + " text, GOODS_DT_EXPIRE_DISPLAY"
                + " text, GOODS_RGDT"
                + " text, GOODS_PROMOTION_NO"
                + " text, GOODS_STOCK_TYPE"
                + " text, GOODS_TEMP_YN"
                + " text, GOODS_IMAGES"
                + " text, date"
                + " text not null);";

        /**
         * Besides _id, seq is the only integer column. message_send is required, while message_id
         * and read_flag may be null.
         */
        private final String commerce_chats_table = "create table "
                + "commerce_chats" + " ( " + "_id"
                + " integer primary key autoincrement, seq"
                + " integer not null, message_type"
                + " text not null, user_seq"
                + " text not null, room_type"
                + " text not null, message"
                + " text not null, timestamp"
                + " text not null, message_id"
                + " text,message_send"
                + " text not null,read_flag"
                + " text);";
        /**
         * Orders chat rows by room_type first, then by timestamp from newest to oldest.
         */
        private final String commerce_index = "CREATE INDEX 'commerce_chats_index1' ON 'commerce_chats' ('room_type' ASC, 'timestamp' DESC);" +
                "CREATE INDEX 'search_index' ON 'search' ('timestamp' DESC);";

        /**
         * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the stored version
         * on the next open. A fresh install goes straight to onCreate at this version.
         */
        private static final String DATABASE_NAME = "commerce_database.db";
        private static final int DATABASE_VERSION = 3;

        public CommerceChatDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Runs only when the database file does not exist yet. The tables are created before
            // the index statement that refers to them.
            database.execSQL(commerce_chats_table);
            database.execSQL(commerce_user_table);
            database.execSQL(commerce_room_table);
            database.execSQL(search_history_table);
            database.execSQL(wish_table);
            database.execSQL(recent_table);
            database.execSQL(commerce_index);
        }

		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Each case applies only the changes for its own starting version and then breaks. For
			// example, a version 1 database gets the search and recent tables plus the wish
			// column, and nothing from case 2. The new recent table already has GOODS_PRICE_RETAIL
			// from recent_table.
			switch (oldVersion) {
			case 1:
				db.execSQL(search_history_table);
				db.execSQL(recent_table);
				db.execSQL("ALTER TABLE wish ADD COLUMN GOODS_PRICE_RETAIL text");
				break;
			case 2:
				// version 3 keeps the goods' list price in the wish and recent tables
				db.execSQL("ALTER TABLE wish ADD COLUMN GOODS_PRICE_RETAIL text");
				db.execSQL("ALTER TABLE recent ADD COLUMN GOODS_PRICE_RETAIL text");
				break;
			// onUpgrade runs only when the stored version is below DATABASE_VERSION, which is 3,
			// so this branch is reached only once that constant is raised. It then recreates
			// commerce_chats empty, discarding stored messages.
			case 3:
				db.execSQL("DROP TABLE IF EXISTS " + "commerce_chats");
				db.execSQL(commerce_chats_table);
				break;
			}
        	
        }
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load. The database file itself is opened later, by
        // the first operation that asks the helper for it.
        mOpenHelper = new CommerceChatDatabaseHelper(getContext());
        return true;
    }


    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        String table = null;
        Uri content_uri = null;

        // The writable database is opened before the URI is checked, so even an unknown URI opens
        // the file before the exception is thrown.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (URI_MATCHER.match(url)) {
            case CHAT_DATABASE: {
                table = "commerce_chats";
                content_uri = CHAT_URI;
                break;
            }
            case USER_DATABASE: {
                table = "commerce_users";
                content_uri = USER_URI;
                break;
            }
            case ROOM_DATABASE: {
                table = "commerce_rooms";
                content_uri = ROOM_URI;
                break;
            }
            case SEARCH_DATABASE: {
                table = "search";
                content_uri = SEARCH_HISTORY_URI;
                break;
            }
            case WISH_DATABASE: {
                table = "wish";
                content_uri = WISH_URI;
                break;
            }
            case RECENT_DATABASE: {
                table = "recent";
                content_uri = RECENT_URI;
                break;
            }
            default: {
                throw new IllegalArgumentException("Cannot insert into URL: "
                        + url + ", Match : " + URI_MATCHER.match(url));
            }
        }

        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written, for
        // example when a not-null column such as GOODS_IDX in wish is absent.
        long rowId = db.insert(table, null, values);

        Uri noteUri = null;

        if (rowId < 0) {
            // insert failed; null is returned
        } else {
            noteUri = ContentUris.withAppendedId(content_uri, rowId);
            // Observers receive the row URI. Those watching only the bare table URI get it when
            // they registered with notifyForDescendants set.
            getContext().getContentResolver().notifyChange(noteUri, null);
        }

        return noteUri;
    }


    /**
     * Deletes the rows matched by where and whereArgs from the table behind the URI and returns
     * how many were removed. As with SQLiteDatabase.delete, a null where removes every row.
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int count;
        switch (URI_MATCHER.match(url)) {
            case CHAT_DATABASE: {
                count = db.delete(
                        "commerce_chats", where,
                        whereArgs);
                break;
            }
            case USER_DATABASE: {
                count = db.delete(
                        "commerce_users", where,
                        whereArgs);
                break;
            }
            case ROOM_DATABASE: {
                count = db.delete(
                        "commerce_rooms", where,
                        whereArgs);
                break;
            }
            case SEARCH_DATABASE: {
                count = db.delete(
                        "search", where,
                        whereArgs);
                break;
            }
            case WISH_DATABASE: {
                count = db.delete(
                        "wish", where,
                        whereArgs);
                break;
            }
            case RECENT_DATABASE: {
                count = db.delete(
                        "recent", where,
                        whereArgs);
                break;
            }
            default: {
                throw new IllegalArgumentException(
                        "Cannot delete from URL: " + url);
            }
        }

        // Notifies on the caller's table URI even when count is zero.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    /**
     * Returns the MIME type for the matched table. An unknown URI throws instead of returning
     * null.
     */
    @Override
    public String getType(Uri url) {
        int match = URI_MATCHER.match(url);
        switch (match) {
            case CHAT_DATABASE: {
                return CHAT_TYPE;
            }
            case USER_DATABASE: {
                return USER_TYPE;
            }
            case ROOM_DATABASE: {
                return ROOM_TYPE;
            }
            case SEARCH_DATABASE: {
                return SEARCH_HISTORY_TYPE;
            }
            case WISH_DATABASE: {
                return WISH_TYPE;
            }
            case RECENT_DATABASE: {
                return RECENT_TYPE;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL");
            }
        }
    }

    /**
     * The URI is used only to reject unknown paths and as the cursor's notification URI.
     * projectionIn, selection and selectionArgs are ignored. For example, query(WISH_URI, null,
     * null, null, "select * from wish order by date desc") runs that statement and watches
     * WISH_URI.
     */
    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sql) {
        Cursor ret = null;
        int match = URI_MATCHER.match(url);

        switch (match) {
            case CHAT_DATABASE:
            case USER_DATABASE:
            case ROOM_DATABASE:
            case SEARCH_DATABASE:
            case WISH_DATABASE:
            case RECENT_DATABASE:
            {
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URL " + url);
            }
        }

        // the last argument carries the complete SQL statement to run
        ret = mOpenHelper.getReadableDatabase().rawQuery(sql, null);

        if (ret == null) {

            Log.e("chat", "ChatProvider.query: failed");
        } else {
            // Ties the cursor to the request URI, so a later notifyChange on it from insert,
            // update or delete marks the cursor as changed. This holds even when the SQL reads a
            // different table.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }
        return ret;
    }

    /**
     * Updates the rows matched by where and whereArgs in the table behind the URI and returns the
     * changed count. Chat and room updates also notify each other's URI.
     */
    @Override
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {
        int count = 0;

        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        switch (match) {
            case CHAT_DATABASE: {
                count = db.update(
						"commerce_chats", values,
						where, whereArgs);

				// Cursors registered on the room URI are told that something changed whenever chat
				// rows are updated. The chat URI itself is notified after the switch.
				getContext().getContentResolver().notifyChange(ROOM_URI, null);
				break;
            }
            case USER_DATABASE: {
                count = db.update(
						"commerce_users", values,
						where, whereArgs);
				break;
            }
            case ROOM_DATABASE: {
                count = db.update(
						"commerce_rooms", values,
						where, whereArgs);
				// The mirror of the chat case: room updates also notify cursors watching the chat
				// URI.
				getContext().getContentResolver().notifyChange(CHAT_URI, null);
				break;
            }
            case SEARCH_DATABASE: {
                count = db.update(
                        "search", values,
                        where, whereArgs);
                break;
            }
            case WISH_DATABASE: {
                count = db.update(
                        "wish", values,
                        where, whereArgs);
                break;
            }
            case RECENT_DATABASE: {
                count = db.update(
                        "recent", values,
                        where, whereArgs);
                break;
            }
            default: {
                // Unlike insert, delete and getType, an unknown URI here raises
                // UnsupportedOperationException rather than IllegalArgumentException.
                throw new UnsupportedOperationException(
                        "Cannot update URL: " + url);
            }
        }

        // Runs for every matched table, so chat and room updates each send two notifications.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
