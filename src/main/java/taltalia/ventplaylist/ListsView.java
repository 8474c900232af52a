/*
 * Lists the stored setlists and routes the user from them to songs, editing, reordering, deletion
 * or XML export. onStart reopens the database, seeds default settings if none exist, and applies
 * the background and keep-screen-on settings. It then rebuilds the model and spannable arrays and
 * the adapter from the setlist cursor. Both arrays are indexed by row position, and the click and
 * context-menu handlers look rows up in them. The database is closed in onStop, and also before
 * leaving for SongsView or rebuilding after a delete.
 */
package taltalia.ventplaylist;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ListsView extends AppBaseActivity {

    DBManager manager;
    LinearLayout linearLayout;
    SpannableString[] spannable;
    DataModel[] model;
    ListArrayAdapter adapter;
    Intent intent;
    DataSender dataSender;
    ListView lista;
    XMLImportExport xmlImportExport;
    int ktory;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists_view);

        //Wymuś pionową orientację ekranu
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run before the adapter is built in onStart, since the adapter's constructor calls
        // FontSetings.getFont.
        FontSetings.setScreenWidthDp(getScreenWidthDp());

        linearLayout = findViewById(R.id.activity_main);

    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBaseActivityReceiver();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A new manager is created on each start because onStop and other paths close the
        // database.
        manager = new DBManager(getApplicationContext());
        xmlImportExport = new XMLImportExport();
        manager.openDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        Cursor daneSetlist = manager.getSetlistsOrder();
        Cursor settings = manager.getSettings();

        daneSetlist.moveToFirst();
        settings.moveToFirst();

        // Only an empty settings table is seeded. The defaults include the device's current
        // language.
        if(settings.getCount()==0){
            manager.UpdateSettings(-1,1,0,1,Locale.getDefault().getLanguage(), 1, 1,1,0);
        }
        settings.close();



        // Checks the third column of the first setlist row; a null there triggers
        // insertFirstSetlistOrder.
        if((daneSetlist.getCount()>0)&&(daneSetlist.isNull(2))){
            manager.insertFirstSetlistOrder();
        }

        Cursor colorSettings = manager.getBackgroundSettings();
        colorSettings.moveToFirst();

        setBackground(linearLayout,colorSettings.getInt(0));
        colorSettings.close();

        Cursor screenLock = manager.getScreenLockSettings();
        screenLock.moveToFirst();

        // A stored 1 keeps the screen on while this activity is shown.
        if(screenLock.getInt(0) == 1){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        screenLock.close();


        int liczbaSetlist = daneSetlist.getCount();
        spannable = new SpannableString[liczbaSetlist];
        model = new DataModel[liczbaSetlist];

        // Relies on the cursor having been moved to its first row above. Row i gets the label
        // "(i+1). title", so the third setlist shows as "3. " followed by its title.
        for(int i = 0; i<liczbaSetlist; i++){

            model[i] = new DataModel(daneSetlist.getInt(0), daneSetlist.getString(1));
            spannable[i] = new SpannableString((i+1)+". "+model[i].getSetlistTitle());
            daneSetlist.moveToNext();
        }
        daneSetlist.close();

        // Must precede the adapter's construction, which parses the "Font" value written here.
        // apply() updates the in-memory preferences at once, so the read sees it.
        readSettingsToPref(manager);


        lista = findViewById(R.id.playlistList);
        registerForContextMenu(lista);

        ArrayList<SpannableString> listItem = new ArrayList<SpannableString>();
        listItem.addAll(Arrays.asList(spannable));

        adapter = new ListArrayAdapter(listItem,this, preferences);


        lista.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        long viewId = view.getId();
                        // The id is the row position, because the adapter's child listeners pass
                        // position as id.
                        ktory = (int) id;
                        if(viewId==R.id.go_met_btn){

                                // The menu is opened against the ListView's registered context
                                // menu, which heads it with this row.
                                openContextMenu(view);
                        }
                        else{

                                dataSender = new DataSender();
                                dataSender.setSetlistId(model[ktory].getSetlistId());
                                dataSender.setSetlistTitle(model[ktory].getSetlistTitle());

                                SendDataToSongsView(dataSender, false);

                                // Resets SongsView's remembered position so the newly opened
                                // setlist starts at its top.
                                SongsView.lastPos = 0;
                                manager.closeDatabase();

                        }
                    }
                }
        );

        lista.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        manager.closeDatabase();
    }


    @Override
    public void onBackPressed() {

        // Starts StartScreen instead of finishing, so this activity stays on the back stack.
        Intent startScreen = new Intent(this, StartScreen.class);
        startActivity(startScreen);
    }

    /**
     * Copies the font index from the database into the "Font" preference as a string, the form
     * FontSetings.getFont parses.
     */
    public void readSettingsToPref(DBManager manager){

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        Cursor daneUstawienia = manager.getFontSettings();
        daneUstawienia.moveToFirst();
        editor.putString("Font",Integer.toString(daneUstawienia.getInt(0)));
        daneUstawienia.close();




        editor.apply();

    }

    void setLanguage(){
        String lCode;
        Cursor jezyk;
        jezyk = manager.getLanguage();

        jezyk.moveToFirst();

        // Any stored language other than "pl" becomes "en". The activity restarts only when this
        // differs from the current default locale.
        if(jezyk.getString(0).equals("pl")){
            lCode = "pl";
        }
        else{
            lCode = "en";
        }


        if(!lCode.equals(Locale.getDefault().getLanguage())){
            Locale locale = new Locale(lCode);
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
            Intent i = new Intent(this, ListsView.class);
            startActivity(i);
            this.finish();
        }
    }


    public void AddSetlist(View view) {


        intent = new Intent(this, NewSetlistForm.class);
        // The "0" flag tells NewSetlistForm to create a new setlist, while "1" opens it for
        // editing.
        intent.putExtra(NewSetlistForm.IS_EDIT_KEY, "0"); //Rejestracja
        startActivity(intent);

    }

    public void SendDataToSongsView(DataSender dataSender, boolean edit) {

        if (edit) {
            intent = new Intent(this, NewSetlistForm.class);
            intent.putExtra(NewSetlistForm.RECEIVER, dataSender);
            intent.putExtra(NewSetlistForm.IS_EDIT_KEY, "1"); //edycja
        }
        else{
            intent = new Intent(this, SongsView.class);
            intent.putExtra(SongsView.RECEIVER, dataSender);

        }

        // Cleared on both paths before either activity starts.
        SongsView.clicked = -1;
        startActivity(intent);
    }

    public void orderChange(){
        intent = new Intent(this, SortSetlist.class);
        startActivity(intent);
    }

    //--- Tworzenie menu kontekstowego --------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.playlistList) {
            // The header is looked up by row position, so it shows the same numbered label as the
            // row.
            menu.setHeaderTitle(spannable[((AdapterView.AdapterContextMenuInfo) menuInfo).position]);
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_list_lists, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Taken from the menu info, so it refers to the row the menu was opened for, not to the
        // field of the same name.
        final int ktory = info.position;
        switch (item.getItemId()) {
            case R.id.delete:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.p_potwierdz)
                        .setMessage(getString(R.string.p_usunac_setliste) + " " + model[ktory].getSetlistTitle() + "?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.p_tak, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After deleting, the database is closed and onStart is rerun,
                                // which opens a new manager and rebuilds the arrays and adapter
                                // without the removed row.
                                manager.DeleteSetlist(model[ktory].getSetlistId());
                                manager.closeDatabase();
                                ListsView.this.onStart();
                            }
                        })
                        .setNegativeButton(R.string.p_anuluj, null)
                        .show();
                return true;

            case R.id.order:
                orderChange();
                return true;

            case R.id.edit:
                dataSender = new DataSender();
                dataSender.setSetlistId(model[ktory].getSetlistId());
                dataSender.setSetlistTitle(model[ktory].getSetlistTitle());
                SendDataToSongsView(dataSender, true);
                return true;


            case R.id.exportXml:
                // Exports only the setlist whose id belongs to the chosen row.
                xmlImportExport.writeXml(this, model[ktory].getSetlistId());
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    //--- Pobieranie szerokości ekranu w dp --------------------------

    private float getScreenWidthDp(){
        // Dividing pixel width by density gives dp; for example, 1080 px at density 2.625 is about
        // 411 dp, which selects the small font table. Because portrait is forced, this is the
        // screen's short side.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        return outMetrics.widthPixels / density;
    }


    private void setBackground(LinearLayout layout, int nr){

        // Values 0 to 3 choose black, dark, bright or white, and any other value falls back to
        // dark.
        switch(nr){
            case 0:    layout.setBackgroundResource(R.drawable.back_black_ver);
                break;
            case 1: layout.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 2: layout.setBackgroundResource(R.drawable.back_bright_ver);
                break;
            case 3: layout.setBackgroundResource(R.drawable.back_white_ver);
                break;
            default: layout.setBackgroundResource(R.drawable.back_dark_ver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }
}
