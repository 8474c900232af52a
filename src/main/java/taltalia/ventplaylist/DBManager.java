/*
 * Stores setlists, their songs and one row of app settings in a local SQLite database, and offers
 * insert, update, delete and query methods over them. A caller builds the manager with a Context
 * and must call openDatabase before any other method, because every operation goes through the db
 * field that call sets; closeDatabase releases it. The nested helper creates the three tables on a
 * fresh install. On a version change it adds missing columns step by step, using the version
 * stored in the settings row rather than the one the framework passes. Songs point to setlists
 * through setlist_id, and both tables keep a per-row sequence number that the ordered queries sort
 * on and that the move and numbering methods rewrite.
 */
package taltalia.ventplaylist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

public class DBManager {

    /**
     * File name handed to SQLiteOpenHelper, which keeps the database under the app's database
     * directory with this name.
     */
    private static final String DB_NAME = "dbVent.db";
    /**
     * Schema version given to SQLiteOpenHelper and also written into the settings db_ver column by
     * updateDbVersion, onDowngrade and every UpdateSettings overload. When raising it, add a
     * matching block to onUpgrade, since the blocks there only add columns up to 12.
     */
    private static int DB_VERSION = 12;

    private static final String DEBUG_TAG = "SQLiteDebugTag";

    /**
     * Table names shared by the CREATE, ALTER and query strings below, so renaming one here
     * changes every statement that uses it.
     */
    private static final String DB_TABLE_Songs = "Songs";
    private static final String DB_TABLE_Setlists = "Setlist";
    private static final String DB_TABLE_Settings = "Settings";

    /**
     * Column positions in the full Setlist and Songs tables. They match the CREATE order and also
     * the order in which the upgrade steps append columns, so a table built by either path has the
     * same layout. The query methods below pass explicit projections, and there cursor indices
     * follow the projection instead.
     */
    private static final int SETLIST_ID_COLUMN = 0;
    private static final int SETLIST_NAME_COLUMN = 1;
    private static final int SETLIST_ORDER_COLUMN = 2;
    private static final int SONG_ID_COLUMN = 0;
    private static final int SONG_NAME_COLUMN = 1;
    private static final int SONG_BPM_COLUMN = 2;
    private static final int SONG_SET_ID_COLUMN = 3;
    private static final int SONG_ORDER_COLUMN = 4;
    private static final int SONG_DECRIPTION_COLUMN = 5;

    /**
     * Setlist and Songs both use the names id and sequence, so a where clause built from either
     * key names the same column text in both tables.
     */
    private static final String SETLIST_ID_KEY = "id";
    private static final String SETLIST_NAME_KEY = "name";
    private static final String SETLIST_ORDER_KEY = "sequence";
    private static final String SONG_ID_KEY = "id";
    private static final String SONG_NAME_KEY = "title";
    private static final String SONG_BPM_KEY = "bpm";
    private static final String SONG_SET_ID_KEY = "setlist_id";
    private static final String SONG_ORDER_KEY = "sequence";
    private static final String SONG_DESCRIPTION_KEY = "description";

    /**
     * Type and constraint text appended after each column name in the CREATE and ALTER statements.
     * NOT NULL without a default, as for the song title and setlist id, means every insert must
     * supply that value; otherwise SQLite rejects the row and db.insert returns -1.
     */
    private static final String SETLIST_ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String SETLIST_NAME_OPTIONS = "TEXT NOT NULL";
    private static final String SETLIST_ORDER_OPTIONS = "INTEGER";
    private static final String SONG_NAME_OPTIONS = "TEXT NOT NULL";
    /**
     * A song inserted without a bpm gets 15.
     */
    private static final String SONG_BPM_OPTIONS ="INTEGER DEFAULT 15";
    private static final String SONG_SET_ID_OPTIONS ="INTEGER NOT NULL";
    private static final String SONG_ORDER_OPTIONS = "INTEGER";
    private static final String SONG_ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String SONG_DESCRIPTION_OPTIONS = "TEXT";

    /**
     * Settings column positions. Like the song ones, they follow both the CREATE order and the
     * order in which the version 8 to 12 upgrades append columns: font, then language, then
     * description and background, then double_click and screenlock.
     */
    private static final int SETTINGS_ID_COLUMN = 0;
    private static final int SETTINGS_SOUND_COLUMN = 1;
    private static final int SETTINGS_ACCENT_COLUMN = 2;
    private static final int SETTINGS_DB_VER_COLUMN = 3;
    private static final int SETTINGS_FONT_COLUMN = 4;
    private static final int SETTINGS_LANGUAGE_COLUMN = 5;
    private static final int SETTINGS_DESCRIPTION_COLUMN = 6;
    private static final int SETTINGS_BACKGROUND_COLUMN = 7;
    private static final int SETTINGS_DOUBLECLICK_COLUMN = 8;
    private static final int SETTINGS_SCREENLOCK_COLUMN = 9;

    private static final String SETTINGS_ID_KEY = "id";
    private static final String SETTINGS_SOUND_KEY = "sound_set";
    private static final String SETTINGS_ACCENT_KEY = "accent";
    private static final String SETTINGS_DB_VER_KEY = "db_ver";
    private static final String SETTINGS_FONT_KEY = "font_size";
    private static final String SETTINGS_LANGUAGE_KEY = "language";
    private static final String SETTINGS_DESCRIPTION_KEY = "description";
    private static final String SETTINGS_BACKGROUND_KEY = "background";
    private static final String SETTINGS_DOUBLECLICK_KEY = "double_click";
    private static final String SETTINGS_SCREENLOCK_KEY = "screenlock";

    /**
     * These defaults are what an insert gets for any column an UpdateSettings overload leaves out.
     * For example, a row inserted through the four-argument overload gets description 1,
     * background 1, double_click 1 and screenlock 0.
     */
    private static final String SETTINGS_ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String SETTINGS_SOUND_OPTIONS = "INTEGER NOT NULL";
    private static final String SETTINGS_ACCENT_OPTIONS = "INTEGER NOT NULL";
    private static final String SETTINGS_DB_VER_OPTIONS = "INTEGER NOT NULL DEFAULT 1";
    private static final String SETTINGS_FONT_OPTIONS = "INTEGER NOT NULL DEFAULT 2";
    /**
     * The default is fixed when the class loads, using the device language at that moment. On a
     * Polish device this gives "TEXT DEFAULT 'pl'". The same string is used both by CREATE TABLE
     * and by the version 10 ALTER, so rows get whatever language the device had when the table or
     * column was made.
     */
    private static final String SETTINGS_LANGUAGE_OPTIONS = "TEXT DEFAULT '"+Locale.getDefault().getLanguage()+"'";
    /**
     * The NOT NULL columns added by ALTER in versions 11 and 12 carry a default, which SQLite
     * requires for such a column and fills into rows that already exist; an upgraded settings row,
     * for instance, gets screenlock 0.
     */
    private static final String SETTINGS_DESCRIPTION_OPTIONS = "INTEGER NOT NULL DEFAULT 1";
    private static final String SETTINGS_BACKGROUND_OPTIONS = "INTEGER NOT NULL DEFAULT 1";
    private static final String SETTINGS_DOUBLECLICK_OPTIONS = "INTEGER NOT NULL DEFAULT 1";
    private static final String SETTINGS_SCREENLOCK_OPTIONS = "INTEGER NOT NULL DEFAULT 0";


    private static final String DROP_TABLE_Songs = "DROP TABLE IF EXISTS " + DB_TABLE_Songs;
    private static final String DROP_TABLE_Setlist = "DROP TABLE IF EXISTS " + DB_TABLE_Setlists;
    private static final String DROP_TABLE_Settings = "DROP TABLE IF EXISTS " + DB_TABLE_Settings;

    /**
     * Full current schema for Songs, used by onCreate on a fresh install. Any column added through
     * onUpgrade must also appear here, or new installs will lack it.
     */
    private static final String DB_CREATE_TABLE_Songs = "CREATE TABLE " + DB_TABLE_Songs +
            "( " + SONG_ID_KEY + " " + SONG_ID_OPTIONS + ", "
            + SONG_NAME_KEY + " " + SONG_NAME_OPTIONS + ", "
            + SONG_BPM_KEY + " " + SONG_BPM_OPTIONS + ", "
            + SONG_SET_ID_KEY + " " + SONG_SET_ID_OPTIONS + ", "
            + SONG_ORDER_KEY + " " + SONG_ORDER_OPTIONS + ", "
            + SONG_DESCRIPTION_KEY + " " + SONG_DESCRIPTION_OPTIONS + ");";

    private static final String DB_CREATE_TABLE_Setlist = "CREATE TABLE " + DB_TABLE_Setlists +
            "( " + SETLIST_ID_KEY + " " + SETLIST_ID_OPTIONS + ", "
            + SETLIST_NAME_KEY + " " + SETLIST_NAME_OPTIONS + ", "
            + SETLIST_ORDER_KEY + " " + SETLIST_ORDER_OPTIONS + ");";

    /**
     * Settings schema. Its row with id 1 is the one every update method targets.
     */
    private static final String DB_CREATE_TABLE_Settings = "CREATE TABLE " + DB_TABLE_Settings +
            "( " + SETTINGS_ID_KEY + " " + SETTINGS_ID_OPTIONS + ", "
            + SETTINGS_SOUND_KEY + " " + SETTINGS_SOUND_OPTIONS + ", "
            + SETTINGS_ACCENT_KEY + " " + SETTINGS_ACCENT_OPTIONS + ", "
            + SETTINGS_DB_VER_KEY + " " + SETTINGS_DB_VER_OPTIONS + ", "
            + SETTINGS_FONT_KEY + " " + SETTINGS_FONT_OPTIONS + ", "
            + SETTINGS_LANGUAGE_KEY + " " + SETTINGS_LANGUAGE_OPTIONS + ", "
            + SETTINGS_DESCRIPTION_KEY + " " + SETTINGS_DESCRIPTION_OPTIONS + ", "
            + SETTINGS_BACKGROUND_KEY +" "+ SETTINGS_BACKGROUND_OPTIONS  + ", "
            + SETTINGS_DOUBLECLICK_KEY +" "+ SETTINGS_DOUBLECLICK_OPTIONS + ", "
            + SETTINGS_SCREENLOCK_KEY +" "+ SETTINGS_SCREENLOCK_OPTIONS +");";

    /**
     * Helper that owns the open connection; openDatabase sets it and closeDatabase closes it.
     */
    private DatabaseHelper dbHelper;
    /**
     * Connection used by every query and write. It is null until openDatabase runs, so calling a
     * data method first throws NullPointerException.
     */
    private SQLiteDatabase db;
    private Context context;

    /**
     * On the first getWritableDatabase or getReadableDatabase call, SQLiteOpenHelper compares
     * DB_VERSION with the version stored in the file. It then runs onCreate, onUpgrade or
     * onDowngrade inside a transaction.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

            // Settings starts with no rows, so the first settings row has to come from an
            // UpdateSettings call with options -1.
            sqLiteDatabase.execSQL(DB_CREATE_TABLE_Setlist);
            sqLiteDatabase.execSQL(DB_CREATE_TABLE_Songs);
            sqLiteDatabase.execSQL(DB_CREATE_TABLE_Settings);
            Log.d(DEBUG_TAG, "Database creating...");
            Log.d(DEBUG_TAG, "Table Setlist ver." + DB_VERSION + " created");
            Log.d(DEBUG_TAG, "Table Songs ver." + DB_VERSION + " created");
            Log.d(DEBUG_TAG, "Table Settings ver." + DB_VERSION + " created");

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

            // zciągnięcie oryginalnej wersji bazy
            String[] column = new String[1];
            column[0] = SETTINGS_DB_VER_KEY;
            Cursor cursor = sqLiteDatabase.query(DB_TABLE_Settings, column, null, null, null, null, null);
            // Needs at least one settings row; on an empty table moveToFirst returns false and
            // getInt throws CursorIndexOutOfBoundsException.
            cursor.moveToFirst();
            // Replaces the framework's oldVersion argument with db_ver from the first settings
            // row, so the steps run according to what the app last recorded there.
            oldVersion = cursor.getInt(0);
            cursor.close();
            Log.d(DEBUG_TAG, "Prev database ver: " + oldVersion);

            // update to version 8
            if (oldVersion < 8) {
                // Each ALTER sits in its own try, so an SQLiteException, for instance when the
                // column already exists, is only logged and the later steps still run.
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Settings + " ADD COLUMN " + SETTINGS_FONT_KEY + " " + SETTINGS_FONT_OPTIONS);
                    Log.d(DEBUG_TAG, "Database to ver 8 updated");

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 8 update ERROR");
                }
            }

            // update to version 9
            if (oldVersion < 9) {
                Log.d(DEBUG_TAG, "Przed updatem do ver 9...");

                // dodanie kolumny sequence to Setlist Table
                try {
                    // Existing setlists get NULL in the new sequence column;
                    // insertFirstSetlistOrder can number them afterwards.
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Setlists + " ADD COLUMN " + SETLIST_ORDER_KEY + " " + SETLIST_ORDER_OPTIONS);

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 9 (setlist order column) update ERROR");
                }

                // dodanie kolumny sequence to Songs Table
                try {
                    // The song order column is added in a separate try, so a failure on the
                    // setlist column does not skip this one.
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Songs + " ADD COLUMN " + SONG_ORDER_KEY + " " + SONG_ORDER_OPTIONS);

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 9 (song order column) update ERROR");
                }

                Log.d(DEBUG_TAG, "Database to ver 9 updated");
            }

            // update to version 10
            if (oldVersion < 10) {
                Log.d(DEBUG_TAG, "Przed updatem do ver 10...");

                try {
                    // Uses the same language options string as CREATE TABLE, so SQLite gives the
                    // existing settings row that default.
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Settings + " ADD COLUMN " + SETTINGS_LANGUAGE_KEY + " " + SETTINGS_LANGUAGE_OPTIONS);

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 10 (language column) update ERROR");
                }

                Log.d(DEBUG_TAG, "Database to ver 10 updated");
            }

            // update to version 11
            if (oldVersion < 11) {
                Log.d(DEBUG_TAG, "Przed updatem do ver 11...");

                // dodanie kolumny description to Songs Table
                try {
                    // Description is nullable text with no default, so existing songs hold NULL
                    // until an update or insert supplies a description.
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Songs + " ADD COLUMN " + SONG_DESCRIPTION_KEY + " " + SONG_DESCRIPTION_OPTIONS);

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 11 (song descr column) update ERROR");
                }

                // dodanie kolumny description to Settings Table
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Settings + " ADD COLUMN " + SETTINGS_DESCRIPTION_KEY + " " + SETTINGS_DESCRIPTION_OPTIONS);

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 11 (settings descr column) update ERROR");
                }

                // dodanie kolumny background to Settings Table
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Settings + " ADD COLUMN " + SETTINGS_BACKGROUND_KEY + " " + SETTINGS_BACKGROUND_OPTIONS);

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 11 (settings background column) update ERROR");
                }

                Log.d(DEBUG_TAG, "Database to ver 11 updated");
            }

            // update to version 12
            if (oldVersion < 12) {
                Log.d(DEBUG_TAG, "Przed updatem do ver 12...");

                // dodanie kolumny doubleClick to Settings Table
                try {
                    // The two columns are added in separate statements because SQLite's ALTER
                    // TABLE adds one column per statement.
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Settings + " ADD COLUMN " + SETTINGS_DOUBLECLICK_KEY + " " + SETTINGS_DOUBLECLICK_OPTIONS);

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 12 (settings double click column) update ERROR");
                }

                // dodanie kolumny screenlock to Settings Table
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE " + DB_TABLE_Settings + " ADD COLUMN " + SETTINGS_SCREENLOCK_KEY + " " + SETTINGS_SCREENLOCK_OPTIONS);

                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "Database to ver 12 (settings screenlock column) update ERROR");
                }

                Log.d(DEBUG_TAG, "Database to ver 12 updated");
            }


        }

        /**
         * Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade, so a
         * file whose stored version is above DB_VERSION still opens. It only rewrites db_ver in
         * the row with id 1 and drops no columns.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // zapisanie nowej wersji bazy w bazie (Settings)
            ContentValues settingsValues = new ContentValues();
            settingsValues.put(SETTINGS_DB_VER_KEY, DB_VERSION);
            db.update(DB_TABLE_Settings, settingsValues, SETTINGS_ID_KEY + " = 1", null);

            Log.d(DEBUG_TAG, "Database DOWNGRADED.: " + oldVersion + " to ver.: " + newVersion);
        }
    }

    /**
     * Only keeps the Context; no database is opened until openDatabase runs.
     */
    public DBManager(Context c) {
        context = c;
    }

    /**
     * Builds the helper and opens the connection, returning this so construction and opening can
     * be chained. If opening for writing throws, a read-only connection is tried instead, and any
     * exception from that second call is not caught here.
     */
    public DBManager openDatabase() {
        dbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);

        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            db = dbHelper.getReadableDatabase();
        }

        return this;
    }

    /**
     * Closes the helper and with it the connection held in db; openDatabase must run again before
     * further use.
     */
    void closeDatabase() {
        dbHelper.close();
    }

    /**
     * Inserts a setlist with only a name and leaves sequence NULL. SQLite sorts NULL first in
     * ascending order, so getSetlistsOrder lists such a setlist before all numbered ones. Returns
     * the new row id, or -1 if the insert fails.
     */
    long InsertSetlist(String name) {

        ContentValues contentValues = new ContentValues();
                      contentValues.put(SETLIST_NAME_KEY, name);

        return db.insert(DB_TABLE_Setlists, null, contentValues);
    }

    /**
     * Appends a setlist after the current last one by reading MAX(sequence) over the whole table
     * first. With existing orders 1, 2 and 3, the new row gets 4. On an empty table MAX is NULL,
     * which the cursor reads as 0, so the first setlist gets 1.
     */
    long InsertSetlistN(String name) {

        ContentValues contentValues = new ContentValues();
        String[] orderArray = new String[1];
                 orderArray[0] = "MAX(" + SETLIST_ORDER_KEY + ")";

        Cursor cursor = db.query(DB_TABLE_Setlists, orderArray, null, null, null, null, null);
               cursor.moveToFirst();

        int maxOrder = cursor.getInt(0);
        cursor.close();

        contentValues.put(SETLIST_NAME_KEY, name);
        contentValues.put(SETLIST_ORDER_KEY, maxOrder + 1);

        return db.insert(DB_TABLE_Setlists, null, contentValues);
    }

    /**
     * Fills setlist idSet with a fixed list, pairing each title with the bpm at the same index, so
     * both arrays must stay the same length. Songs go through InsertSongN, so on an empty setlist
     * they get sequences 1 to 13 in array order. Returns 1 whatever the individual inserts return.
     */
    long InsertVentSetlist(int idSet) {

        String[] songTitle = {"No. 1", "Zbyt wiele", "Korytarz wspomnień", "X piętro", "Jeśli zechcesz", "Ziemia 2.0", "Czarno - białe", "Dobrze wypadłeś", "Puk puk", "Zoo", "Dzieciaki", "/ Wytnij - wklej /", "/ Chłopiec /"};
        int[] songBpm = {113, 138, 180, 142, 128, 112, 115, 142, 110, 112, 137, 142, 115};

        int i;
        for (i = 0; i < songTitle.length; i++) {
            InsertSongN(songTitle[i], songBpm[i], idSet);
        }

        return 1;
    }

    /**
     * Same pattern as InsertVentSetlist, with 12 titles and 12 bpm values. The bracketed text is
     * stored as part of each title.
     */
    long InsertVentSetlistCD2(int idSet) {

        String[] songTitle = {"W mojej głowie [E]",
                              "Obcy [F#]",
                              "Zrezygnuje z nas [Dr. D]",
                              "Tak to ja [G]",
                              "Domki z kart [F#]",
                              "Zapętlony [E]",
                              "Wielka ściana [G]",
                              "W pokoju [E]",
                              "Puk puk [E]",
                              "Flagi dwie [D]",
                              "Planeta [E]",
                              "Parę chwil [D]"};
        int[] songBpm = { 125, 122, 140, 148, 191, 90, 174, 137, 110, 149, 138, 146};

        int i;
        for (i = 0; i < songTitle.length; i++) {
            InsertSongN(songTitle[i], songBpm[i], idSet);
        }

        return 1;
    }

    /**
     * Same pattern, with 16 titles and 16 bpm values. If the setlist already has songs, these are
     * appended after its highest sequence.
     */
    long InsertVentSetlistConcert(int idSet) {

        String[] songTitle = {"No. 1 [G]",
                              "Zbyt wiele [E]",
                              "Korytarz [E]",
                              "Obcy [F#]",
                              "Domki z kart [F#]",
                              "Zrezygnuje z nas [Dr. D]",
                              "Ziemia 2.0 [E]",
                              "Puk puk [E]",
                              "Zoo [D]",
                              "Dzieciaki [F#]",
                              "W mojej głowie [E]",
                              "Chłopiec [A]",
                              "Flagi dwie [D]",
                              "Planeta [E]",
                              "Parę chwil [D]",
                              "Tak to ja [G]"};

        int[] songBpm = {113, 138, 180, 122, 191, 140, 112, 110, 112, 137, 125, 115, 149, 138, 146, 148};

        int i;
        for (i = 0; i < songTitle.length; i++) {
            InsertSongN(songTitle[i], songBpm[i], idSet);
        }

        return 1;
    }

    /**
     * Renames setlist idSet and returns the number of rows changed, which is 0 when no setlist has
     * that id. UpdateData does the same update with its arguments in the other order.
     */
    long UpdateSetlist(int idSet, String setName) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(SETLIST_NAME_KEY, setName);

        return db.update(DB_TABLE_Setlists, contentValues, SETLIST_ID_KEY + "=" + idSet, null);
    }

    /**
     * Writes sequence values from a two-row array: setlistOrders[0][i] is a setlist id and
     * setlistOrders[1][i] its new order, so {{5, 3}, {1, 2}} gives setlist 5 order 1 and setlist 3
     * order 2. The cursor only sets how many pairs are applied, one per setlist in the table. Both
     * rows of the array therefore need at least that many entries, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    long moveSetlist(int[][] setlistOrders) {

        String[] setlistIDs = new String[1];
                 setlistIDs[0] = SETLIST_ID_KEY;

        Cursor cursor = db.query(DB_TABLE_Setlists, setlistIDs, null, null, null, null, SETLIST_ORDER_KEY + " ASC");
        cursor.moveToFirst();

        int i;

        // One ContentValues is reused; each put replaces the previous sequence value.
        ContentValues contentValues = new ContentValues();

        for (i = 0; i < cursor.getCount(); i++) {

            contentValues.put(SETLIST_ORDER_KEY, setlistOrders[1][i]);
            db.update(DB_TABLE_Setlists, contentValues, SETLIST_ID_KEY + "=" + setlistOrders[0][i], null);

            cursor.moveToNext();
        }
        cursor.close();

        return 1;
    }

    /**
     * Deletes the setlist's songs first and then the setlist itself. The returned count covers
     * only the Setlist table, so it is 1 or 0 even when songs were removed.
     */
    long DeleteSetlist(int idSet) {

        db.delete(DB_TABLE_Songs, SONG_SET_ID_KEY + "=" + idSet, null);

        return db.delete(DB_TABLE_Setlists, SETLIST_ID_KEY + "=" + idSet, null);
    }

    /**
     * Adds a song with sequence and description left NULL; getSongsOrder sorts such songs ahead of
     * numbered ones.
     */
    long InsertSong(String title, int bpm, int idSet) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(SONG_NAME_KEY, title);
        contentValues.put(SONG_BPM_KEY, bpm);
        contentValues.put(SONG_SET_ID_KEY, idSet);

        return db.insert(DB_TABLE_Songs, null, contentValues);

    }

    /**
     * Appends a song to setlist idSet. The MAX query is limited to that setlist, so numbering is
     * per setlist: with songs at 1, 2 and 3 in setlist 4, a new song there gets 4. The first song
     * of an empty setlist gets 1, because the NULL maximum reads as 0.
     */
    long InsertSongN(String title, int bpm, int idSet) {

        String query = SONG_SET_ID_KEY + " = " + idSet;

        String[] orderArray = new String[1];
        orderArray[0] = "MAX(" + SONG_ORDER_KEY + ")";

        Cursor cursor = db.query(DB_TABLE_Songs, orderArray, query, null, null, null, null);
        cursor.moveToFirst();

        int maxOrder = cursor.getInt(0);
        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put(SONG_NAME_KEY, title);
        contentValues.put(SONG_BPM_KEY, bpm);
        contentValues.put(SONG_SET_ID_KEY, idSet);
        contentValues.put(SONG_ORDER_KEY, maxOrder + 1);

        return db.insert(DB_TABLE_Songs, null, contentValues);
    }

    /**
     * Same as the three-argument InsertSongN, but also stores the description.
     */
    long InsertSongN(String title, int bpm, String description, int idSet) {

        String query = SONG_SET_ID_KEY + " = " + idSet;

        String[] orderArray = new String[1];
        orderArray[0] = "MAX(" + SONG_ORDER_KEY + ")";

        Cursor cursor = db.query(DB_TABLE_Songs, orderArray, query, null, null, null, null);
        cursor.moveToFirst();

        int maxOrder = cursor.getInt(0);
        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put(SONG_NAME_KEY, title);
        contentValues.put(SONG_BPM_KEY, bpm);
        contentValues.put(SONG_SET_ID_KEY, idSet);
        contentValues.put(SONG_ORDER_KEY, maxOrder + 1);
        contentValues.put(SONG_DESCRIPTION_KEY, description);

        return db.insert(DB_TABLE_Songs, null, contentValues);
    }

    /**
     * Changes only title and bpm of song idSong; description, setlist and sequence stay as they
     * were. Returns the number of rows updated.
     */
    long UpdateSong(String title, int bpm, int idSong) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(SONG_NAME_KEY, title);
        contentValues.put(SONG_BPM_KEY, bpm);

        return db.update(DB_TABLE_Songs, contentValues, SONG_ID_KEY + "=" + idSong, null);
    }

    /**
     * Like the other UpdateSong, but also overwrites the description.
     */
    long UpdateSong(String title, int bpm, String description, int idSong) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(SONG_NAME_KEY, title);
        contentValues.put(SONG_BPM_KEY, bpm);
        contentValues.put(SONG_DESCRIPTION_KEY, description);

        return db.update(DB_TABLE_Songs, contentValues, SONG_ID_KEY + "=" + idSong, null);
    }

    // zapisanie pierwotnej kolejności list setów i piosenek do bazy
    long insertFirstSetlistOrder() {
        // określenie liczby list setów
        String szQuery = "select count(*) from " + DB_TABLE_Setlists;
        // Numbers every setlist, then every song within its setlist, from 1 in the order SQLite
        // returns the rows (no ORDER BY), overwriting any stored sequence. With setlists 2 and 5
        // returned in that order, they get 1 and 2; songs 7, 9 and 12 of setlist 5 get 1, 2 and 3.
        // Returns 1 in all cases.
        Cursor c = db.rawQuery(szQuery, null);
        c.moveToFirst();
        int setlistCount = c.getInt(0);
        c.close();

        // utworzenie tablicy ID list setów do pętli
        String[] setlistID = new String[1];
                 setlistID[0] = SETLIST_ID_KEY;

        // pobranie ID list setów
        Cursor cursor = db.query(DB_TABLE_Setlists, setlistID, null, null, null, null, null);
        cursor.moveToFirst();

        int i, j;

        // pętla dla list setów
        for (i = 0; i < setlistCount; i++) {

            ContentValues contentValues = new ContentValues();
            contentValues.put(SETLIST_ORDER_KEY, i + 1);
            // The id comes from the current cursor row and i + 1 is its order, so the first row
            // returned gets 1. The loop count from count(*) equals this cursor's rows because both
            // read the whole table.
            db.update(DB_TABLE_Setlists, contentValues, SETLIST_ID_KEY + "=" + cursor.getInt(0), null);
            Log.d(DEBUG_TAG,"Setlist ID:  " + cursor.getInt(0) + " -> order: " + (i+1));
            cursor.moveToNext();
        }
        cursor.close();
        Log.d(DEBUG_TAG,"Table Setlist added order values");

        // określenie liczby list setów z piosenkami
        szQuery = SONG_SET_ID_KEY;
        String query = null;
        // GROUP BY setlist_id yields one row per setlist that has songs, giving the distinct
        // setlist ids; setlists without songs get no pass in the song loop.
        Cursor cursor2 = db.query(DB_TABLE_Songs, new String[]{szQuery}, query, null, SONG_SET_ID_KEY, null, null);
        cursor2.moveToFirst();
        // The ids are copied into an array first, and cursor2 stays open until the end only to
        // supply its row count.
        int[] setlistSongID = new int[cursor2.getCount()];
        for (i = 0; i < cursor2.getCount(); i++) {
            setlistSongID[i] = cursor2.getInt(0);
            cursor2.moveToNext();
        }

        // pętla dla każdej listy setów z piosenkami
        for (i = 0; i < cursor2.getCount(); i++) {
            // This query only counts the current setlist's songs. The next query reads the same
            // rows again for their ids, and the count bounds the inner loop.
            Cursor cursor3 = db.query(DB_TABLE_Songs, new String[]{SONG_ID_KEY}, ""+ SONG_SET_ID_KEY + "=" + setlistSongID[i], null, null, null, null);
            cursor3.moveToFirst();
            int songCount = cursor3.getCount();
            cursor3.close();

            // utworzenie tablicy ID piosenek do pętli
            szQuery = SONG_ID_KEY;
            Cursor cursor4 = db.query(DB_TABLE_Songs, new String[]{szQuery}, ""+ SONG_SET_ID_KEY + "=" + setlistSongID[i], null, null, null, null);
            cursor4.moveToFirst();

            // pętla dla wszystkich piosenek w danej liście setów
            for (j = 0; j < songCount; j++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SONG_ORDER_KEY, j+1);
                // Each update targets one song by id and assigns j + 1, so numbering restarts at 1
                // for every setlist.
                db.update(DB_TABLE_Songs, contentValues, SONG_ID_KEY + "=" + cursor4.getInt(0), null);
                Log.d(DEBUG_TAG, "Setlist ID:  " + setlistSongID[i] + ", Song ID: " + cursor4.getInt(0) + " -> order: " + (j+1));
                cursor4.moveToNext();
            }
            cursor4.close();

        }
        cursor2.close();
        Log.d(DEBUG_TAG,"Table Songs added order values");

        return 1;
    }

    /**
     * Deletes one song by id and returns the rows removed, 0 or 1. Remaining songs keep their
     * sequence values, so the order can have a gap.
     */
    public long DeleteSong(int idSong) {

        return db.delete(DB_TABLE_Songs, SONG_ID_KEY + "=" + idSong, null);
    }

    /**
     * Applies song orders the same way moveSetlist does: songOrders[0][i] is a song id and
     * songOrders[1][i] its order. The number of pairs applied equals the number of songs in
     * setlist idSetlist, so both rows need at least that many entries. The updates match by song
     * id alone, not by setlist.
     */
    long moveSong(int[][] songOrders, int idSetlist) {

        String[] songIDs = new String[1];
                 songIDs[0] = SONG_ID_KEY;
        String query = SONG_SET_ID_KEY + "=" + idSetlist;

        Cursor cursor = db.query(DB_TABLE_Songs, songIDs, query, null, null, null, SONG_ORDER_KEY + " ASC");
        cursor.moveToFirst();

        int i;

        ContentValues contentValues = new ContentValues();

        for (i = 0; i < cursor.getCount(); i++) {

            contentValues.put(SONG_ORDER_KEY, songOrders[1][i]);
            db.update(DB_TABLE_Songs, contentValues, SONG_ID_KEY + "=" + songOrders[0][i], null);
            Log.e("UPDATE>>", "Do ID: "+ songOrders[0][i] + " przypisano order: " + songOrders[1][i]);

            cursor.moveToNext();
        }
        cursor.close();

        return 1;
    }

    /**
     * Every UpdateSettings overload follows one rule: options -1 inserts a new row and returns its
     * id or -1; any other value updates the row with id 1 and returns the rows changed. Each also
     * stores DB_VERSION in db_ver, the value onUpgrade reads on the next version change. This
     * overload writes only sound, accent and font.
     */
    public long UpdateSettings(int options, int soundSet, int accent, int font) {

            ContentValues contentValues = new ContentValues();

            contentValues.put(SETTINGS_SOUND_KEY, soundSet);
            contentValues.put(SETTINGS_ACCENT_KEY, accent);
            contentValues.put(SETTINGS_DB_VER_KEY, DB_VERSION);
            contentValues.put(SETTINGS_FONT_KEY, font);

            // In a fresh table the first AUTOINCREMENT id is 1, so a single insert here creates
            // the row that the update branch and the other settings writers target.
            if (options == -1) {
                return db.insert(DB_TABLE_Settings, null, contentValues);
            } else {
                return db.update(DB_TABLE_Settings, contentValues, SETTINGS_ID_KEY + " = 1", null);
            }
        }

    /**
     * Adds language to the written fields. Passing null stores NULL rather than the
     * device-language default, since an explicit value overrides the column default.
     */
    public long UpdateSettings(int options, int soundSet, int accent, int font, String language) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(SETTINGS_SOUND_KEY, soundSet);
        contentValues.put(SETTINGS_ACCENT_KEY, accent);
        contentValues.put(SETTINGS_DB_VER_KEY, DB_VERSION);
        contentValues.put(SETTINGS_FONT_KEY, font);
        contentValues.put(SETTINGS_LANGUAGE_KEY, language);

        if (options == -1) {
            return db.insert(DB_TABLE_Settings, null, contentValues);
        } else {
            return db.update(DB_TABLE_Settings, contentValues, SETTINGS_ID_KEY + " = 1", null);
        }
    }

    /**
     * Adds the description setting. On insert, background, double_click and screenlock still take
     * their defaults 1, 1 and 0.
     */
    public long UpdateSettings(int options, int soundSet, int accent, int font, String language, int descr) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(SETTINGS_SOUND_KEY, soundSet);
        contentValues.put(SETTINGS_ACCENT_KEY, accent);
        contentValues.put(SETTINGS_DB_VER_KEY, DB_VERSION);
        contentValues.put(SETTINGS_FONT_KEY, font);
        contentValues.put(SETTINGS_LANGUAGE_KEY, language);
        contentValues.put(SETTINGS_DESCRIPTION_KEY, descr);

        if (options == -1) {
            return db.insert(DB_TABLE_Settings, null, contentValues);
        } else {
            return db.update(DB_TABLE_Settings, contentValues, SETTINGS_ID_KEY + " = 1", null);
        }
    }

    /**
     * Adds background; on insert only double_click and screenlock fall back to their defaults.
     */
    public long UpdateSettings(int options, int soundSet, int accent, int font, String language, int descr, int bg) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(SETTINGS_SOUND_KEY, soundSet);
        contentValues.put(SETTINGS_ACCENT_KEY, accent);
        contentValues.put(SETTINGS_DB_VER_KEY, DB_VERSION);
        contentValues.put(SETTINGS_FONT_KEY, font);
        contentValues.put(SETTINGS_LANGUAGE_KEY, language);
        contentValues.put(SETTINGS_DESCRIPTION_KEY, descr);
        contentValues.put(SETTINGS_BACKGROUND_KEY, bg);

        if (options == -1) {
            return db.insert(DB_TABLE_Settings, null, contentValues);
        } else {
            return db.update(DB_TABLE_Settings, contentValues, SETTINGS_ID_KEY + " = 1", null);
        }
    }

    /**
     * Writes every settings column except id, so an insert through this overload uses no column
     * defaults.
     */
    public long UpdateSettings(int options, int soundSet, int accent, int font, String language, int descr, int bg,
                               int dbClick, int lock) {

        ContentValues contentValues = new ContentValues();

        contentValues.put(SETTINGS_SOUND_KEY, soundSet);
        contentValues.put(SETTINGS_ACCENT_KEY, accent);
        contentValues.put(SETTINGS_DB_VER_KEY, DB_VERSION);
        contentValues.put(SETTINGS_FONT_KEY, font);
        contentValues.put(SETTINGS_LANGUAGE_KEY, language);
        contentValues.put(SETTINGS_DESCRIPTION_KEY, descr);
        contentValues.put(SETTINGS_BACKGROUND_KEY, bg);
        contentValues.put(SETTINGS_DOUBLECLICK_KEY, dbClick);
        contentValues.put(SETTINGS_SCREENLOCK_KEY, lock);

        if (options == -1) {
            return db.insert(DB_TABLE_Settings, null, contentValues);
        } else {
            return db.update(DB_TABLE_Settings, contentValues, SETTINGS_ID_KEY + " = 1", null);
        }
    }


    /**
     * Records DB_VERSION in the row with id 1 without touching other columns; returns 0 when that
     * row does not exist.
     */
    public long updateDbVersion() {

        ContentValues contentValues = new ContentValues();

        contentValues.put(SETTINGS_DB_VER_KEY, DB_VERSION);

        return db.update(DB_TABLE_Settings, contentValues, SETTINGS_ID_KEY + " = 1", null);
    }

    /**
     * Returns every settings row with id, sound, accent and db_ver at cursor indices 0 to 3, which
     * match the SETTINGS_*_COLUMN positions. The caller owns the cursor and must close it.
     */
    public Cursor getSettings() {
        String[] columns = new String[4];
                 columns[0] = SETTINGS_ID_KEY;
                 columns[1] = SETTINGS_SOUND_KEY;
                 columns[2] = SETTINGS_ACCENT_KEY;
                 columns[3] = SETTINGS_DB_VER_KEY;

        return db.query(DB_TABLE_Settings, columns, null, null, null, null, null);
    }

    /**
     * Each single-column getter returns that column at index 0 for all settings rows, with no
     * filter on id, so a caller wanting the main row reads the first one and closes the cursor.
     */
    public Cursor getFontSettings() {
        String[] columns = new String[1];
                 columns[0] = SETTINGS_FONT_KEY;

        return db.query(DB_TABLE_Settings, columns, null, null, null, null, null);
    }

    /**
     * Returns what setLanguage or UpdateSettings last wrote, or the device-language default set
     * when the column was made.
     */
    public Cursor getLanguage() {
        String[] columns = new String[1];
        columns[0] = SETTINGS_LANGUAGE_KEY;

        return db.query(DB_TABLE_Settings, columns, null, null, null, null, null);
    }

    public Cursor getBackgroundSettings() {
        String[] columns = new String[1];
        columns[0] = SETTINGS_BACKGROUND_KEY;

        return db.query(DB_TABLE_Settings, columns, null, null, null, null, null);
    }

    public Cursor getDescripionSettings() {
        String[] columns = new String[1];
        columns[0] = SETTINGS_DESCRIPTION_KEY;

        return db.query(DB_TABLE_Settings, columns, null, null, null, null, null);
    }

    public Cursor getDoubleClickSettings() {
        String[] columns = new String[1];
        columns[0] = SETTINGS_DOUBLECLICK_KEY;

        return db.query(DB_TABLE_Settings, columns, null, null, null, null, null);
    }

    public Cursor getScreenLockSettings() {
        String[] columns = new String[1];
        columns[0] = SETTINGS_SCREENLOCK_KEY;

        return db.query(DB_TABLE_Settings, columns, null, null, null, null, null);
    }

    /**
     * Changes only the language of the row with id 1; returns 0 when no such row exists.
     */
    public long setLanguage(String language) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(SETTINGS_LANGUAGE_KEY, language);

        return db.update(DB_TABLE_Settings, contentValues, SETTINGS_ID_KEY + " = 1", null);
    }

    public long UpdateData(String setName, int id) {

        String where = SETLIST_ID_KEY + "=" + id;
        ContentValues contentValues = new ContentValues();
        contentValues.put(SETLIST_NAME_KEY, setName);

        return db.update(DB_TABLE_Setlists, contentValues, where, null);
    }

    /**
     * Reads one setlist and builds a DataModel from the id argument and the name at cursor index
     * 1. Returns null when no setlist has that id, so callers must check.
     */
    public DataModel getSetlist(int id) {

        String[] columns = new String[2];
                 columns[0] = SETLIST_ID_KEY;
                 columns[1] = SETLIST_NAME_KEY;
        String query = SETLIST_ID_KEY + "=" + id;

        DataModel setlist = null;

        Cursor cursor = db.query(DB_TABLE_Setlists, columns, query, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String setName = cursor.getString(1);
            setlist = new DataModel(id, setName);
        }
        // The cursor is closed on both paths before returning.
        cursor.close();
        return setlist;

    }

    /**
     * All setlists with id, name and sequence at indices 0 to 2, in no defined order;
     * getSetlistsOrder returns the same columns sorted.
     */
    public Cursor getSetlists() {

        String[] columns = new String[3];
                 columns[0] = SETLIST_ID_KEY;
                 columns[1] = SETLIST_NAME_KEY;
                 columns[2] = SETLIST_ORDER_KEY;

        return db.query(DB_TABLE_Setlists, columns, null, null, null, null, null);
    }

    public Cursor getSetlistsOrder() {

        String[] columns = new String[3];
                 columns[0] = SETLIST_ID_KEY;
                 columns[1] = SETLIST_NAME_KEY;
                 columns[2] = SETLIST_ORDER_KEY;

        // Ascending sequence, so setlists with a NULL sequence come first.
        return db.query(DB_TABLE_Setlists, columns, null, null, null, null, SETLIST_ORDER_KEY + " ASC");
    }

    /**
     * All songs of every setlist, without sequence or description and in no defined order.
     */
    public Cursor getSongs() {

        String[] columns = new String[4];
                 columns[0] = SONG_ID_KEY;
                 columns[1] = SONG_NAME_KEY;
                 columns[2] = SONG_BPM_KEY;
                 columns[3] = SONG_SET_ID_KEY;

        return db.query(DB_TABLE_Songs, columns, null, null, null, null, null);
    }

    /**
     * Songs of one setlist with all six columns, at indices matching the SONG_*_COLUMN positions.
     * They are sorted by sequence so the cursor follows the stored order, with NULL sequences
     * first.
     */
    Cursor getSongsOrder(int idSetlist) {

        String[] columns = new String[6];
                 columns[0] = SONG_ID_KEY;
                 columns[1] = SONG_NAME_KEY;
                 columns[2] = SONG_BPM_KEY;
                 columns[3] = SONG_SET_ID_KEY;
                 columns[4] = SONG_ORDER_KEY;
                 columns[5] = SONG_DESCRIPTION_KEY;
        String query = SONG_SET_ID_KEY + "=" + idSetlist;

        return db.query(DB_TABLE_Songs, columns, query, null, null, null, SONG_ORDER_KEY + " ASC");
    }

    /**
     * Songs of one setlist in the same four columns as getSongs(), in no defined order.
     */
    public Cursor getSongs(int setlist_id)
    {
        String[] columns = new String[4];
                 columns[0] = SONG_ID_KEY;
                 columns[1] = SONG_NAME_KEY;
                 columns[2] = SONG_BPM_KEY;
                 columns[3] = SONG_SET_ID_KEY;
        String query = SONG_SET_ID_KEY + "=" + setlist_id;

        return db.query(DB_TABLE_Songs, columns, query, null, null, null, null);
    }

}
