/*
 * Form that adds a song to a setlist or edits one, chosen by the IS_EDIT_KEY extra. The received
 * DataSender supplies the setlist id and, in edit mode, the song's current values. Saving clamps
 * BPM to 30..240, calls UpdateSong or InsertSongN, then returns to SongsView with the same
 * DataSender. In create mode the raw BPM entries 666, 777 and 888 instead trigger one of three
 * bulk setlist inserts.
 */
package taltalia.ventplaylist;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class NewSongForm extends AppBaseActivity {

    EditText songName, songBpm, songDescription;
    LinearLayout linearLayout;
    DBManager manager;
    DataSender sender;
    Button add;

    boolean isEdit = false;
    /**
     * Extra key for the DataSender; unlike NewSetlistForm, both modes require it.
     */
    public static String RECEIVER = "Nie odebrano";
    public static String IS_EDIT_KEY = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_song_form);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Edit texts on form
        songName = findViewById(R.id.songName);
        songBpm = findViewById(R.id.songBpm);
        songDescription = findViewById(R.id.songDescription);
        //Add button
        add = findViewById(R.id.addSongBtn);
        //linear layout
        linearLayout = findViewById(R.id.activity_new_song_form);
        //database manager instance
        manager = new DBManager(this.getApplicationContext());
        manager.openDatabase();

        //get background value
        Cursor cursor = manager.getBackgroundSettings();
        cursor.moveToFirst();
        //Set background
        setBackground(linearLayout, cursor.getInt(0));
        cursor.close();
        // Closed right after reading the background; addSongToDB opens its own connection for each
        // save.
        manager.closeDatabase();

        /*get data from calling activity*/
        Intent mIntent = getIntent();
        Bundle extras = mIntent.getExtras();
        sender = extras.getParcelable(RECEIVER);

        // A missing key defaults to "0" (create), while a non-numeric value throws
        // NumberFormatException.
        isEdit = Integer.parseInt(extras.getString(IS_EDIT_KEY, "0"))  == 1;

        if (isEdit) {
            add.setText(R.string.aktualizuj);

            songName.setText(sender.getSongTitle());
            // %d formats the BPM in the default locale.
            songBpm.setText(String.format("%d", sender.getBpm()));
           // Appending " " turns a null description into "null ", so both null and the literal
           // text null leave the field empty.
           if( !(sender.getSongDescription()+" ").equals("null ")){
               songDescription.setText(sender.getSongDescription());
           }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        registerBaseActivityReceiver();
    }

    public void SendDataBack(DataSender sender) {
        Intent intent = new Intent(this, SongsView.class);
        intent.putExtra(SongsView.RECEIVER, sender);
        startActivity(intent);
    }


    /**
     * Validates the form and writes it, then always goes back to SongsView with the received
     * DataSender, whichever branch runs.
     */
    public void addSongToDB(View v) {

        if (isEdit) {
            DBManager manager = new DBManager(this.getApplicationContext());
            manager.openDatabase();

            String uName = songName.getText().toString();

            if (uName.equals("")) {
                uName = getString(R.string.new_song_no_name);
            }


            int iBpm;

            // Unparseable input becomes 120; the value is then clamped, so 15 becomes 30 and 300
            // becomes 240.
            try {
                iBpm = Integer.parseInt(songBpm.getText().toString());
            } catch (NumberFormatException e) {
                iBpm = 120;
            }

            iBpm = (iBpm < 30) ? 30 : iBpm;
            iBpm = (iBpm > 240) ? 240 : iBpm;

            String uDescription = songDescription.getText().toString();

            // Updates the song by the id carried in the DataSender.
            manager.UpdateSong(uName, iBpm, uDescription, sender.getSongId());
            manager.closeDatabase();
            SendDataBack(sender);
        } else {

            String uName = songName.getText().toString();

            if (uName.equals("")) {
                uName = getString(R.string.new_song_no_name);
            }

            int iBpm =0;
            // raw entered value, checked for the special setlist codes
            int iCode = 0;

            try {
                iBpm = Integer.parseInt(songBpm.getText().toString());
                // iCode keeps the unclamped number, so 666 is still recognised after iBpm is
                // clamped to 240; unparseable input leaves iCode at 0.
                iCode = iBpm;
            } catch (NumberFormatException e) {
                iBpm = 120;
            }

            iBpm = (iBpm < 30) ? 30 : iBpm;
            iBpm = (iBpm > 240) ? 240 : iBpm;

            manager = new DBManager(this.getApplicationContext());
            int setlistId = sender.getSetlistId();

            manager.openDatabase();

            // 666, 777 and 888 call InsertVentSetlist, InsertVentSetlistCD2 and
            // InsertVentSetlistConcert for this setlist, and no song from the form is inserted.
            if( iCode==666){
                manager.InsertVentSetlist(setlistId);
                manager.closeDatabase();
                SendDataBack(sender);
            }
            else if (iCode==777){
                manager.InsertVentSetlistCD2(setlistId);
                manager.closeDatabase();
                SendDataBack(sender);
            }
            else if (iCode==888){
                manager.InsertVentSetlistConcert(setlistId);
                manager.closeDatabase();
                SendDataBack(sender);
            }
            else {
                // Ordinary path: the name (or its default), the clamped BPM and the description
                // are inserted into the DataSender's setlist.
                String uDescription = songDescription.getText().toString();

                manager.InsertSongN(uName, iBpm, uDescription, setlistId);
                manager.closeDatabase();
                SendDataBack(sender);
            }
        }
    }

    /**
     * Does not call super; back always returns to SongsView with the received DataSender, in
     * either mode.
     */
    @Override
    public void onBackPressed() {
        SendDataBack(sender);
    }

    private void setBackground(LinearLayout linearLayout, int backgroundNumber) {

        // 0 to 3 select black, dark, bright and white backgrounds; any other value falls back to
        // dark.
        switch (backgroundNumber) {
            case 0:
                linearLayout.setBackgroundResource(R.drawable.back_black_ver);
                break;
            case 1:
                linearLayout.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 2:
                linearLayout.setBackgroundResource(R.drawable.back_bright_ver);
                break;
            case 3:
                linearLayout.setBackgroundResource(R.drawable.back_white_ver);
                break;
            default:
                linearLayout.setBackgroundResource(R.drawable.back_dark_ver);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onStart.
        unRegisterBaseActivityReceiver();
    }
}
