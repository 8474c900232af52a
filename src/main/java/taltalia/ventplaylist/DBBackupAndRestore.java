/*
 * Copies the database file dbVent.db byte for byte between the app's database directory and
 * external storage. exportDB and importDB build the backup name from column 3 of the settings row,
 * under a MySetlistBackup folder in the public Downloads directory, and copy in opposite
 * directions; importExtDB copies from a file the caller passes in. Each method opens its own
 * DBManager only long enough to read settings and closes it before copying, then reports success
 * or failure with a toast.
 */
package taltalia.ventplaylist;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBBackupAndRestore {

    DBManager manager;

    void exportDB(Context context){
        manager = new DBManager(context);
        manager.openDatabase();

        Cursor c = manager.getSettings();
        c.moveToFirst();

        // If column 3 holds 5 the file is dbMySetlist_ver5.db; importDB builds the name from the
        // current value, so it finds a backup only when that value still matches.
        String backupDBPath = "dbMySetlist_ver" + Integer.toString(c.getInt(3)) + ".db";
        String currentDBPath = context.getDatabasePath("dbVent.db").toString();

        c.close();
        manager.closeDatabase();

        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();
        String fullpath = path + "/MySetlistBackup/" + backupDBPath;

        // mkdir creates only the final folder; if the target still cannot be written, opening the
        // output in copy throws and the failure toast is shown.
        File folder = new File(path,"MySetlistBackup");
        if (!folder.exists()){
            folder.mkdir();
        }

        File currentDB = new File(currentDBPath);
        File backupDB = new File(fullpath);

        try {
            copy(currentDB,backupDB);
            Toast.makeText(context, R.string.backup_successful, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(context, R.string.backup_failed, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    void importDB(Context context){
        manager = new DBManager(context);
        manager.openDatabase();

        Cursor c = manager.getSettings();
        c.moveToFirst();

        String backupDBPath = "dbMySetlist_ver" + Integer.toString(c.getInt(3)) + ".db";
        String currentDBPath = context.getDatabasePath("dbVent.db").toString();

        c.close();
        manager.closeDatabase();

        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();
        String fullpath = path + "/MySetlistBackup/" + backupDBPath;

        File folder = new File(path,"MySetlistBackup");
        if (!folder.exists()){
            folder.mkdir();
        }

        // Source and target are swapped relative to exportDB, so the backup overwrites the live
        // database file.
        File backupDB = new File(fullpath);
        File currentDB = new File(currentDBPath);

        try {
            copy(backupDB,currentDB);
            Toast.makeText(context, R.string.restore_successful, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, R.string.restore_failed, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    void importExtDB(Context context,File file){
        manager = new DBManager(context);
        manager.openDatabase();

        Cursor c = manager.getSettings();
        c.moveToFirst();

        int mySetlistVersion = c.getInt(3);

        c.close();
        manager.closeDatabase();

        String backupDBPath = file.getName();
        String currentDBPath = context.getDatabasePath("dbVent.db").toString();

        File currentDB = new File(currentDBPath);

        Log.d("BACKUP","Source path: "+ currentDBPath);
        Log.d("BACKUP","Source writable: "+ currentDB.canWrite());
        Log.d("BACKUP","Backup path: "+ file.toString());
        Log.d("BACKUP","Backup writable: "+ file.canWrite());

        int position = backupDBPath.indexOf("ver");
        int position2 = backupDBPath.indexOf(".db");

        try {
            copy(file,currentDB);
            Toast.makeText(context, R.string.restore_successful, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, R.string.restore_failed, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks; try-with-resources closes both streams even when an exception is
     * thrown. FileOutputStream truncates dst on opening, so an interrupted copy leaves dst shorter
     * than src.
     */
    static void copy(File src, File dst) throws IOException {
        try(InputStream in = new FileInputStream(src)) {
            try(OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
                // ends exactly when src is exhausted.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
}
