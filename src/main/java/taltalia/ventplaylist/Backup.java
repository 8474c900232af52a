/*
 * Screen that saves the app database to a backup file or replaces it from one, through
 * DBBackupAndRestore. It keeps its own DBManager connection open from onCreate to onDestroy,
 * closing it around each restore so the database file can be swapped and then reopening it on the
 * new file. After a restore, the restored flag turns Back into a jump to ListsView instead of a
 * plain return. The background drawable comes from the stored background setting each time the
 * screen starts.
 */
package taltalia.ventplaylist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

public class Backup extends AppBaseActivity {

    RelativeLayout relativeLayout;

    DBManager manager;
    DBBackupAndRestore dbBackupAndRestore;

    /**
     * False until restore or restoreExt runs; from then on onBackPressed opens ListsView instead
     * of finishing this screen.
     */
    boolean restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restored=false;

        setContentView(R.layout.activity_backup);

        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        relativeLayout = findViewById(R.id.activity_backup);

        manager = new DBManager(getApplicationContext());
        manager.openDatabase();

        dbBackupAndRestore = new DBBackupAndRestore();

        new AlertDialog.Builder(this)
                .setTitle(R.string.d_uwaga)
                .setMessage(getString(R.string.d_backup_alert))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.ok,null)
                .show();

        // Requests external storage read and write permissions under request code 1, right after
        // the warning dialog is queued.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
    }

    @Override
    protected void onStart() {
        super.onStart();

        registerBaseActivityReceiver();

        // Column 0 of the background settings row picks the drawable; moveToFirst followed by
        // getInt expects at least one row.
        Cursor c = manager.getBackgroundSettings();
        c.moveToFirst();

        setBackground(relativeLayout,c.getInt(0));
        c.close();
    }

    @Override
    public void onBackPressed() {
        if(!restored)
        super.onBackPressed();
        else startMain();
    }

    public void powrot(View view) {onBackPressed();}

    public void backup(View view) {
        dbBackupAndRestore.exportDB(this);
    }

    public void restore(View view) {
        // This screen's connection is closed while the file is replaced, then reopened on it.
        manager.closeDatabase();
        dbBackupAndRestore.importDB(this);
        manager.openDatabase();
        restored=true;
    }

    /**
     * Lets the user pick a .db file anywhere on external storage; the import runs in the selection
     * callback, with the connection closed for the copy and reopened after it, as in restore.
     */
    public void restoreExt(View view) {
        FileChooser fileChooser = new FileChooser(this);
        fileChooser.setExtension("db");
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(final File file) {
                manager.closeDatabase();
                dbBackupAndRestore.importExtDB(Backup.this,file);
                manager.openDatabase();
                restored=true;
            }
        });
        fileChooser.showDialog();
    }

    /**
     * Maps the stored value to a portrait background: 0 black, 1 dark, 2 bright, 3 white; any
     * other value, such as 7, falls back to dark.
     */
    private void setBackground(RelativeLayout relativeLayout, int color){
        switch (color){
            case 0:relativeLayout.setBackgroundResource(R.drawable.back_black_ver);
                break;
            case 1:relativeLayout.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 2:relativeLayout.setBackgroundResource(R.drawable.back_bright_ver);
                break;
            case 3:relativeLayout.setBackgroundResource(R.drawable.back_white_ver);
                break;
            default:relativeLayout.setBackgroundResource(R.drawable.back_dark_ver);
                break;
        }
    }

    private void startMain() {
        Intent intent = new Intent(this, ListsView.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the connection opened in onCreate and unregisters the receiver registered in
        // onStart.
        manager.closeDatabase();
        unRegisterBaseActivityReceiver();
    }
}
