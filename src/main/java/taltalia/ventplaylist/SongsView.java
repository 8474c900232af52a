/*
 * Lists the songs of one setlist and sends the chosen song to the metronome screen. onStart reads
 * the setlist id from the DataSender in the intent extras and loads the title, background,
 * screen-lock, double-click and description settings. It then builds one styled row per song:
 * number, bpm in brackets, title and, if enabled, the description. A tap sends the song's bpm, id
 * and title on to MetronomeNew. With double click on, the first tap highlights a row and a second
 * tap on the same row sends it. A long press, or the row's button, opens a menu to delete, edit or
 * reorder. The static lastPos and clicked keep the scroll position and the highlighted row from
 * one instance to the next.
 */
package taltalia.ventplaylist;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class SongsView extends AppBaseActivity {

    TextView listTitle;
    /**
     * Key under which the DataSender is read from the extras and sent to this screen.
     */
    public static String RECEIVER = "Nie odebrano";
    ListArrayAdapter adapter;
    ListView list;
    int setId;
    DBManager manager;
    /**
     * Parallel to spannable: index i in both is the same song, in the order the songs cursor
     * returns them.
     */
    DataModel[] model;
    DataModel setlist;
    DataSender sender;
    //SharedPreference:
    SharedPreferences preferences;

    LinearLayout linearLayout;
    SpannableString[] spannable;

    //Double click:
    static int lastPos;
    /**
     * -1 means no row is highlighted. Otherwise it is the position of the highlighted row, kept
     * between taps.
     */
    static int clicked = -1;
    boolean doubleClick=false;
    int ktory;

    Intent intent;
    ArrayList<DataModel> arrayModel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBaseActivityReceiver();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //Preferences:
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        listTitle=findViewById(R.id.naglowekSongs);
        linearLayout = findViewById(R.id.activity_songs_view);
        // The intent must carry extras, or getExtras returns null and this line throws. If sender
        // is null, setId keeps its old value, which starts at 0.
        sender = this.getIntent().getExtras().getParcelable(RECEIVER);
        //Setlist position:
        if (sender != null) {
            setId = sender.getSetlistId();
        }
        //Baza Danych:
        manager = new DBManager(getApplicationContext());
        manager.openDatabase();
        //Lista wzorcowa:
        setlist = manager.getSetlist(setId);
        listTitle.setText(setlist.getSetlistTitle());

        //Background:
        Cursor backgroundSettings = manager.getBackgroundSettings();
        backgroundSettings.moveToFirst();
        setBackground(linearLayout , backgroundSettings.getInt(0));
        backgroundSettings.close();

        Cursor songs = manager.getSongsOrder(setId);
        Cursor setting = manager.getDescripionSettings();
        songs.moveToFirst();
        setting.moveToFirst();
        //ekran ciagle wlaczony?
        Cursor screenLockSettings = manager.getScreenLockSettings();
        screenLockSettings.moveToFirst();
        // A flag value of 1 keeps the screen on while this screen is in front.
        if (screenLockSettings.getInt(0) == 1){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        screenLockSettings.close();
        //double click?
        Cursor doubleClickSettings = manager.getDoubleClickSettings();
        doubleClickSettings.moveToFirst();
        doubleClick = doubleClickSettings.getInt(0) == 1;
        doubleClickSettings.close();
        // The row count sets the size of both arrays, and the loop reads one row per index.
        int nrPieces = songs.getCount();
        int descr = setting.getInt(0);
        setting.close();
        spannable = new SpannableString[nrPieces];
        model = new DataModel[nrPieces];

        //Wypelnianie tablicy spannable napisami z tytulem i bpm utworu(z kolorami dla bpm)
        for (int i=0;i<nrPieces;i++){
            // Columns go to DataModel in the order 0, 1, 5, 2, 3, not one after another.
            model[i] = new DataModel(songs.getInt(0) , songs.getString(1) , songs.getString(5) , songs.getInt(2) , songs.getInt(3));
            arrayModel.add(model[i]);
            if (descr == 1){
                // Adding " " turns a null description into "null " and an empty one into " ", so
                // both give a row with no description. A description that is the literal text
                // "null" is also dropped.
                if (((model[i].getSongDescription() + " ").equals("null ")) || ((model[i].getSongDescription() + " ").equals(" "))) {
                    spannable[i] = new SpannableString(i + 1 + ". [" + model[i].getBpm() + "]  "
                            + model[i].getSongTitle());
                }else{
                    spannable[i] = new SpannableString(i + 1 + ". [" + model[i].getBpm() + "]  "
                            + model[i].getSongTitle()+ "\n" + model[i].getSongDescription());
                }
            }else{
                spannable[i] = new SpannableString(i+1+". ["+model[i].getBpm()+"]  "+model[i].getSongTitle());
            }
            // Example: row 1, bpm 120, title "Intro", description "slow" gives "1. [120]
            // Intro\nslow". bracketStart is 3, bracketEnd is 7, opisStart is 15 (the length
            // without the description) and opisEnd is 20. The first "[" and "]" are always the
            // bpm's, since the number in front has none.
            String rowText = spannable[i].toString();
            int bracketStart = rowText.indexOf("[");
            int bracketEnd = rowText.indexOf("]");
            String rowTextWithoutDescription = i+1+". ["+model[i].getBpm()+"]  "+model[i].getSongTitle();

            int opisStart = rowTextWithoutDescription.length();
            int opisEnd = rowText.length();
            // Only the two bracket characters are colored, not the bpm inside them.
            spannable[i].setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), bracketStart , bracketStart+1, 0);
            spannable[i].setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), bracketEnd, bracketEnd+1, 0);

            // With no description the two lengths are equal, so no description span is added.
            if (opisStart!=opisEnd){
                spannable[i].setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorDescr)), opisStart, opisEnd, 0);
                spannable[i].setSpan(new RelativeSizeSpan(0.7f), opisStart, opisEnd, 0);
            }
            songs.moveToNext();
        }
        songs.close();

        //Utworzenie listy z tablicy
        ArrayList<SpannableString> lista = new ArrayList<>();
        lista.addAll(Arrays.asList(spannable));
        //Wypelnienie list adaptera z listy
        adapter=new ListArrayAdapter(lista,this , preferences);
        //ustawienie listy
        list=findViewById(R.id.songList);

        //=================================CONTEXT MENU:================================
        registerForContextMenu(list);

        //Listener dla poszczegolnych itemow
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
                //Buttony obu przyciskow na liscie:
                long viewId = view.getId();
                if (viewId == R.id.go_met_btn) {
                    // The row id is used as an index into model, so the adapter's ids must equal
                    // the positions.
                    ktory = (int) id;
                    openContextMenu(view);
                    //button ClickListener:
                }else {
                    ktory = (int) id;
                    if (doubleClick) {
                        // Example: tapping row 2 and then row 5 highlights 5 and clears 2. Tapping
                        // 5 again sends it.
                        if (clicked == ktory) {
                            sender.setBpm(model[ktory].getBpm());
                            sender.setSongId(model[ktory].getSongId());
                            sender.setSongTitle(model[ktory].getSongTitle());
                            SendDataBack(sender);
                            // The database is closed before leaving, because onStart opens a new
                            // manager each time.
                            manager.closeDatabase();
                        } else {
                            adapter.setClicked(ktory, true);
                            //zmienia kolor podkreslonego utworu
                            getViewByPosition(ktory, list).setBackgroundColor(Color.argb(120, 40, 100, 40));
                            //jesli jakis utwor jest juz podkreslony, to odznacza go i zmienia kolor
                            if (clicked != -1) {
                                adapter.setClicked(clicked, false);
                                //zmienia kolor poprzednio podkreslonego utworu
                                getViewByPosition(clicked, list).setBackgroundColor(Color.argb(0, 255, 255, 255));
                            }
                            clicked = ktory;
                        }
                    } else {
                        sender.setBpm(model[ktory].getBpm());
                        sender.setSongId(model[ktory].getSongId());
                        sender.setSongTitle(model[ktory].getSongTitle());
                        SendDataBack(sender);
                        manager.closeDatabase();
                    }
                }
            }
        });

        list.setAdapter(adapter);
        list.setSelection(lastPos);
        //podkreslenie wybranego utworu, jesli jest opcja double click:
        if ( doubleClick & (clicked != -1) ){
            adapter.setClicked(clicked , true);
        }
    }

    //-----------------------------ZMIANA KOLEJNOŚCI-----------------------------------
    public void orderChange(DataSender s){
        // Opens SortSongs with the sender built in onContextItemSelected.
        intent = new Intent(this, SortSongs.class);
        intent.putExtra(SortSongs.RECEIVER, s);
        this.startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId()==R.id.songList) {
                // The row that the menu was opened on gives the menu header.
                menu.setHeaderTitle(spannable[((AdapterView.AdapterContextMenuInfo) menuInfo).position]);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_list_songs, menu);
            }
        }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Final so that the dialog's click listener can read it later.
        final int infoLocal = info.position;
        switch (item.getItemId()) {
            case R.id.delete:
                new AlertDialog.Builder(this)
                    .setTitle(R.string.p_potwierdz)
                    .setMessage(getString(R.string.p_usunac_utwor) + " " +model[infoLocal].getSongTitle() + "?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.p_tak, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog , int whichButton) {
                            // After the delete, the highlight is cleared and onStart runs again,
                            // which opens the database once more and rebuilds the list from it.
                            manager.DeleteSong(model[infoLocal].getSongId());
                            manager.closeDatabase();
                            clicked=-1;
                            onStart();
                        }})
                    .setNegativeButton(R.string.p_anuluj, null).show();

                return true;

            case R.id.edit:
                // A new sender holding the song and setlist id; NewSongForm opens in edit mode.
                sender = new DataSender();
                sender.setSongTitle(model[infoLocal].getSongTitle());
                sender.setSongDescription(model[infoLocal].getSongDescription());
                sender.setSongId(model[infoLocal].getSongId());
                sender.setBpm(model[infoLocal].getBpm());
                sender.setSetlistId(setId);
                SendDataToAdd(sender, true);
                return true;

            case R.id.order:
                // Also carries the setlist title. The database is closed because this screen is
                // being left.
                sender = new DataSender();
                sender.setSongTitle(model[infoLocal].getSongTitle());
                sender.setSongId(model[infoLocal].getSongId());
                sender.setBpm(model[infoLocal].getBpm());
                sender.setSetlistId(setId);
                sender.setSetlistTitle(setlist.getSetlistTitle());
                manager.closeDatabase();
                orderChange(sender);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }
    //===============================================================================

    public void SendDataBack(DataSender sender){
        Intent intent = new Intent(this , MetronomeNew.class);
        intent.putExtra(MetronomeNew.RECEIVER,sender);
        this.startActivity(intent);
    }

    public void SendDataToAdd(DataSender sender ,boolean isEdit){
        Intent intent = new Intent(this , NewSongForm.class);
        // The edit flag is passed as the string "1" or "0", not as a boolean.
        if (isEdit == true ){
            intent.putExtra(NewSongForm.IS_EDIT_KEY , "1");
        }else{
            intent.putExtra(NewSongForm.IS_EDIT_KEY, "0");
        }
        intent.putExtra(NewSongForm.RECEIVER, sender);
        this.startActivity(intent);
    }

    public void AddSong(View view){
        // Reuses the current sender with the edit flag set to "0". After an edit or reorder, that
        // sender is the one built there.
        SendDataToAdd(sender , false);
    }

    @Override
    public void onBackPressed() {
        // Always goes to ListsView instead of calling super, so this screen is not just finished.
        Intent intent = new Intent(this , ListsView.class);
        this.startActivity(intent);
    }

    //do metody getViewByPosition(int pos, ListView listView) ktora pobiera z listView, view znajdujace sie na dana pozycja
    public View getViewByPosition(int pos, ListView listView) {
        // Example: if the first visible row is 10 and there are 6 children, rows 10 to 15 are on
        // screen. Position 12 gives child 2. Position 20 gets a new view from the adapter that is
        // not attached to the list.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Positions 0 to 3 pick a drawable, and any other value falls back to the dark one, the same
     * mapping as in Settings.
     */
    private void setBackground(LinearLayout linearLayout , int backgroundNumber){

        switch (backgroundNumber){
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
    protected void onStop() {
        // Saved before super.onStop so the next onStart can scroll back to the same place.
        lastPos = list.getFirstVisiblePosition();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onStart registered.
        unRegisterBaseActivityReceiver();
    }
}
