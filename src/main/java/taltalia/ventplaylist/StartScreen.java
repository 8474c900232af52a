/*
 * Sets up the app's opening screen each time it becomes visible. Before any view work, onCreate
 * records the screen width in dp for FontSetings. onStart then opens the database, creates a
 * settings row when there is none, and gives setlists a first order when the first row's order
 * column is null. It then applies language, background and keep-screen-on from the stored
 * settings, copies the font setting into default SharedPreferences, closes the database and asks
 * for storage permissions. Buttons open the lists, settings, help or store page, and back hides
 * the task.
 */
package taltalia.ventplaylist;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.Locale;

public class StartScreen extends AppBaseActivity {

    RelativeLayout relativeLayout;

    Intent intent;

    DBManager manager;

    SharedPreferences.Editor editor;

    SharedPreferences preferences;

    // metoda uruchamiana przy tworzeniu widoku
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_start_screen);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The width is worked out once per creation so FontSetings can size text from it; for
        // example, 1080 px at density 3.0 gives 360 dp.
        FontSetings.setScreenWidthDp(getScreenWidthDp());

        relativeLayout = findViewById(R.id.activity_start_screen);
    }

    // metoda uruchamiana przy starcie widoku
    @Override
    protected void onStart() {
        super.onStart();

        registerBaseActivityReceiver();

        // sprawdzam, czy nie zamknąć wszystkich activities
        if (getIntent().getExtras() != null){
            // Only an extra "CloseApp" set to true calls closeAllActivities; with no extras or
            // false it is skipped, and the rest of onStart runs either way.
            if (getIntent().getExtras().getBoolean("CloseApp", false )== true){
                Log.e("CLOSE: ", "Idzie Close all...");
                closeAllActivities();
            }
        }

        // przyciski glosnosci steruja glosnoscia muzyki
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // inicjalizuje manager
        manager = new DBManager(getApplicationContext());

        // The database stays open until all settings reads are done, including those inside
        // setLanguage and readSettingsToPref.
        manager.openDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // pobieram kolejność setlist
        Cursor curs = manager.getSetlistsOrder();
        // pobieram ustawienia
        Cursor settings = manager.getSettings();
        curs.moveToFirst();
        settings.moveToFirst();

        /*** INICJALIZACJA USTAWIEŃ **/
        if (settings.getCount()==0){
            // The first run seeds settings, taking the language from the device locale; the
            // meaning of each argument is set by DBManager.UpdateSettings.
            manager.UpdateSettings(-1,1,0,1, Locale.getDefault().getLanguage(),1,1,1,0);
        }
        settings.close();

        /*** INICJALIZACJA DOMYSLNEGO ORDERU SETLISTY ***/
        if ((curs.getCount()>0)&&(curs.isNull(2))){
            // Only column 2 of the first setlist row is checked, and an empty setlist table skips
            // this step.
            manager.insertFirstSetlistOrder();
        }
        curs.close();

        /*** INTERFEJS ***/
        /** jezyk interfejsu **/
        setLanguage();

        /** ustawienie koloru background **/
        Cursor c = manager.getBackgroundSettings();
        c.moveToFirst();
        setBackground(relativeLayout, c.getInt(0));
        c.close();

        /** ustawienie trybu blokady ekranu **/
        Cursor csr = manager.getScreenLockSettings();
        csr.moveToFirst();
        // A stored 1 keeps the screen on; any other value leaves the window flags as they are.
        if (csr.getInt(0)==1){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        csr.close();

        /** wywołanie ustawień do pref **/
        readSettingsToPref(manager);
        manager.closeDatabase();


        /** prosi o pozwolenie na odczyt i zapis pamięci zewnętrznej **/
        String [] permissions = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int requestCode = 1;
        // Asks for write and read access to external storage on every start, tagging the request
        // with code 1.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    void setLanguage(){
        Cursor c = manager.getLanguage();
        c.moveToFirst();
        String lang;
        // A stored "pl" selects Polish and any other value falls back to English. The locale
        // becomes the JVM default and is written into the base context's resource configuration,
        // so resources loaded after this use it.
        if (c.getString(0).equals("pl")){
            lang="pl";
        }else{
            lang="en";
        }
        c.close();
        Log.e("LANGUAGE: ","Ustawiam jezyk: "+lang+", odczytany: "+Locale.getDefault().getLanguage());
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration cfg = getBaseContext().getResources().getConfiguration();
        cfg.setLocale(locale);
        getBaseContext().getResources().updateConfiguration(cfg, getBaseContext().getResources().getDisplayMetrics());

    }

    //metoda ustalająca tlo
    private void setBackground(RelativeLayout main, int indentifier){
        // Ids 0 to 3 each pick a drawable, and any other id gets the same drawable as 1.
        switch (indentifier){
            default: main.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 0: main.setBackgroundResource(R.drawable.back_black_ver);
                break;
            case 1: main.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 2: main.setBackgroundResource(R.drawable.back_bright_ver);
                break;
            case 3: main.setBackgroundResource(R.drawable.back_white_ver);
                break;
        }
    }

    // zwraca szerokość ekranu w dp
    private float getScreenWidthDp(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        float density  = getResources().getDisplayMetrics().density;
        return outMetrics.widthPixels / density;
    }

    // metoda odpowiedzialna za tworzenie ustawien z bazy danych pobranych parametrow
    public void readSettingsToPref(DBManager dbm){
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        /*** font ***/
        Cursor curs;
        curs = dbm.getFontSettings();
        curs.moveToFirst();
        // The integer is stored as a string, so a font value of 2 is saved as "2" under "Font".
        editor.putString("Font",Integer.toString(curs.getInt(0)));
        curs.close();

        editor.apply();
    }

    public void goMainActivity(View view) {
        intent = new Intent(this, ListsView.class);
        startActivity(intent);
    }

    public void goSettings(View view) {
        intent = new Intent(this, Settings.class);
        startActivity(intent);
    }

    public void closeApp(View view){
        // Sends the whole task to the background instead of finishing activities.
        moveTaskToBack(true);
    }

    public void goToPlayStore(View view){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=taltalia.MySetlist")));
        } catch (ActivityNotFoundException anfe) {
            // Runs only when no app can open the store link, and falls back to the web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=taltalia.MySetlist")));
        }
    }

    // chowa aplikację zamiast cofać activity
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    // metoda uruchamiana przy usuwaniu widoku
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the receiver set up by registerBaseActivityReceiver in onStart.
        unRegisterBaseActivityReceiver();
    }

    public void goHelp(View view) {
        startActivity(new Intent(this, Help.class));
    }
}
