/*
 * Runs the same first-start database setup as ListsView: seeding default settings, the
 * setlist-order check and the background. It then applies the stored language to the app's
 * resources and forwards to StartScreen. The database is opened and closed within onStart. The
 * forward happens on every start, so returning to this activity leads straight back to
 * StartScreen.
 */
package taltalia.ventplaylist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RelativeLayout;

import java.util.Locale;

public class MainActivity extends AppBaseActivity {

    Intent intent;
    DBManager manager;
    SharedPreferences preferences;
    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        relativeLayout = findViewById(R.id.activity_pre_start_screen);

    }

    @Override
    protected void onStart() {
        super.onStart();

        registerBaseActivityReceiver();


        manager = new DBManager(getApplicationContext());
        manager.openDatabase();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Cursor daneSetlist = manager.getSetlistsOrder();
        Cursor settings = manager.getSettings();

        daneSetlist.moveToFirst();
        settings.moveToFirst();

        // The settings cursor is counted before any insert, so an empty table is seeded once, here
        // or in ListsView, whichever starts first.
        if(settings.getCount()==0){
            manager.UpdateSettings(-1,1,0,1,Locale.getDefault().getLanguage(), 1, 1,1,0);
        }
        settings.close();

        if((daneSetlist.getCount()>0)&&(daneSetlist.isNull(2))){
            manager.insertFirstSetlistOrder();
        }
        daneSetlist.close();

        Cursor colorSettings = manager.getBackgroundSettings();
        colorSettings.moveToFirst();

        setBackground(relativeLayout, colorSettings.getInt(0));
        colorSettings.close();

        // Must run before closeDatabase, because it reads the language through the manager.
        setLanguage();
        manager.closeDatabase();

        runApp();

    }

    void setLanguage(){
        String lCode;
        Cursor jezyk;
        jezyk = manager.getLanguage();

        jezyk.moveToFirst();

        // Any stored value other than "pl", including a language code seeded from the device, is
        // treated as "en".
        if(jezyk.getString(0).equals("pl")){
            lCode = "pl";
        }
        else{
            lCode = "en";
        }
        jezyk.close();
        Log.e("LANGUAGE: ","Ustawiam jezyk: "+lCode+", odczytany: "+Locale.getDefault().getLanguage());

            // Unlike ListsView.setLanguage, this applies the locale unconditionally and does not
            // restart. Resources loaded afterwards use the new configuration.
            Locale locale = new Locale(lCode);
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.setLocale(locale);
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
    }


    private void setBackground(RelativeLayout layout, int nr){

        // Same mapping as in ListsView: 0 to 3 choose black, dark, bright or white, and anything
        // else uses dark.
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

    private void runApp(){

        // Called at the end of each onStart, after the language is applied, so StartScreen's
        // strings load in the chosen language.
        startActivity(new Intent(this, StartScreen.class));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }
}
