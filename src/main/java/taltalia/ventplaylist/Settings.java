/*
 * Shows and edits the app's settings, with a live beat preview. onCreate opens the database, reads
 * the settings rows as cursors moved to their first row, and finds the views. onStart re-reads the
 * main settings row, sets the background and the controls from the stored values, fills the three
 * spinners and starts a Beat whose sounds follow the radio group. save writes every value back in
 * one UpdateSettings call and returns to StartScreen, first showing a dialog if the language
 * changed. onStop stops the beat and closes the database; onStart opens it again.
 */
package taltalia.ventplaylist;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.util.HashMap;
import java.util.Map;

public class Settings extends AppBaseActivity {

    CheckBox accentBeat;
    CheckBox descriptionCb;
    CheckBox doubleClickCb;
    CheckBox screenLockCb;
    /**
     * Each is moved to its first row in onCreate. onStart reads column 0 of each, but only the
     * main settings cursor is queried again there.
     */
    Cursor descrSetting , doubleClickSettings, screenLockSettings;
    DBManager manager;
    Cursor settings;
    Spinner fontSpinner , languageSpinner, backgroundSpinner;
    String[] fontSizes;
    String[] backgroundNames;
    LanguageTypes languageTypes = new LanguageTypes();
    RadioGroup radioG;
    int radioCheck;
    /**
     * Sound choice from 1 to 3. It starts from column 1 of the settings row, the radio listener
     * changes it, and save stores it.
     */
    int soundType;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Static. onStart builds a new one on each start and onStop stops it.
     */
    static Beat beat;
    /**
     * Static. Created in onCreate and released in onDestroy.
     */
    static SoundPool soundPool;
    private static Map<Integer, Integer> soundPoolMap;
    LinearLayout linearLayout;
    RelativeLayout relativeLayout;
    /**
     * Position of the language spinner just after setSpinners fills it. save compares the current
     * position against it to see whether the language changed.
     */
    int langStartPos;
    boolean change = false;

    @SuppressLint("UseSparseArrays")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Labels are in index order. The spinner position, not the label, is what gets stored, so
        // the order must not change.
        fontSizes = new String[] {getResources().getString(R.string.mini),getResources().getString(R.string.mala)
                ,getResources().getString(R.string.srednia),getResources().getString(R.string.duza)
                ,getResources().getString(R.string.bduza)};
        // The spinner position is the stored background number, and setBackground gets it the same
        // way.
        backgroundNames = new String[] {getResources().getString(R.string.black)
                ,getResources().getString(R.string.dark) , getResources().getString(R.string.bright)};

        //Preferences:
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        editor.apply(); //czy konieczne w tym miejscu?
        //Database:
        manager = new DBManager(getApplicationContext());
        manager.openDatabase();
        // Each cursor is moved to its first row before any getInt, because reading at the start
        // position of -1 throws.
        settings = manager.getSettings();
        descrSetting = manager.getDescripionSettings();
        settings.moveToFirst();
        descrSetting.moveToFirst();

        doubleClickSettings = manager.getDoubleClickSettings();
        doubleClickSettings.moveToFirst();

        screenLockSettings  = manager.getScreenLockSettings();
        screenLockSettings.moveToFirst();

        accentBeat = findViewById(R.id.checked);
        descriptionCb = findViewById(R.id.checkDescr);
        doubleClickCb = findViewById(R.id.checkDoubleClick);
        screenLockCb = findViewById(R.id.checkScreenLock);
        // Allows at most one stream to play at a time, on the music stream; the next line makes
        // the volume keys control that same stream.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        radioG = findViewById(R.id.radioG);
        fontSpinner=findViewById(R.id.font_spinner);
        languageSpinner=findViewById(R.id.language_spinner);
        backgroundSpinner=findViewById(R.id.background_spinner);
        linearLayout = findViewById(R.id.activity_settings);

        soundPoolMap = new HashMap<>();
        //konfiguracja:
        soundType = settings.getInt(1);
    }

    @Override
    protected void onStart() {
        super.onStart();

        registerBaseActivityReceiver();

        manager = new DBManager(getApplicationContext());
        manager.openDatabase();
        // The old cursor is closed before it is replaced. The new query then picks up values saved
        // while this screen was hidden.
        settings.close();
        settings = manager.getSettings();
        settings.moveToFirst();
        Cursor backgroundSettings = manager.getBackgroundSettings();
        backgroundSettings.moveToFirst();
        setBackground(linearLayout , backgroundSettings.getInt(0));
        backgroundSettings.close();
        //ZMIANA TEMPA NA DZWIEK:
        int soundSet = settings.getInt(1);
        radioG = findViewById(R.id.radioG);
        if (radioG != null) { ((RadioButton) radioG.getChildAt(soundSet-1)).setChecked(true);
        }

        //ACCENT BEAT:
        accentBeat = findViewById(R.id.checked);
        // Column 2 of the settings row is the accent flag, and 1 means on. The boxes are only ever
        // checked here, never cleared.
        if (settings.getInt(2) == 1) {
            accentBeat.setChecked(true);
        }

        //DESCRIPTION SETTINGS:
        if (descrSetting.getInt(0) == 1){
            descriptionCb.setChecked(true);
        }
        //DOUBLE CLICK SETTINGS:
        if (doubleClickSettings.getInt(0) == 1){
            doubleClickCb.setChecked(true);
        }
        //SCREEN LOCK SETTINGS:
        if (screenLockSettings.getInt(0) == 1){
            screenLockCb.setChecked(true);
        }
        //SPINNERS SETTINGS:
        setSpinners();

        //zapala kulke..
        boolean accent = accentBeat.isChecked();
        beat = new Beat(settings , Settings.this , accent);
        beat.setStartVal();
        beat.run();
        //zmiana dzwieku onCheckedChanged
        radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Maps each button id to 1, 2 or 3. Any other id leaves soundType as it was, but
                // setSounds is still called.
                if(checkedId==R.id.r1){soundType = 1;}
                else if(checkedId==R.id.r2){soundType = 2;}
                else if(checkedId==R.id.r3){soundType = 3;}

                //zmiana dzwiekow
                beat.setSounds(Settings.this , soundType);
            }
        });
    }

    /**
     * Fills the font, background and language spinners and selects the stored values. "Font" must
     * hold an integer string: if the key is missing, parseInt("") throws NumberFormatException.
     */
    void setSpinners(){
        fontSpinner=findViewById(R.id.font_spinner);
        @SuppressLint("ResourceType") ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.font_spinner_line, fontSizes);
        fontSpinner.setAdapter(arrayAdapter);
        //currentSize
        int currentSize = Integer.parseInt(preferences.getString("Font", ""));
        fontSpinner.setSelection(currentSize);
        //Background Settings:
        Cursor backgroundSettings = manager.getBackgroundSettings();
        backgroundSettings.moveToFirst();
        backgroundSpinner=findViewById(R.id.background_spinner);
        @SuppressLint("ResourceType") ArrayAdapter<String> arrayAdapterBackground = new ArrayAdapter<String>(this,R.layout.font_spinner_line, backgroundNames);
        backgroundSpinner.setAdapter(arrayAdapterBackground);
        // The background number from the database is used directly as the spinner position.
        backgroundSpinner.setSelection(backgroundSettings.getInt(0));
        backgroundSettings.close();
        //Languages:
        Cursor language = manager.getLanguage();
        language.moveToFirst();
        String languageCode = language.getString(0);
        language.close();
        languageSpinner= findViewById(R.id.language_spinner);
        @SuppressLint("ResourceType") ArrayAdapter<String> arrayAdapterLanguage = new ArrayAdapter<String>(this,R.layout.font_spinner_line, languageTypes.getNames());
        languageSpinner.setAdapter(arrayAdapterLanguage);

        // The stored language code is turned into a list position through LanguageTypes. The code
        // is stored, not the name.
        languageSpinner.setSelection(languageTypes.getLPosition(languageCode));
        //LANGUAGE START POSITION:
        langStartPos = languageSpinner.getSelectedItemPosition();
    }

    /**
     * Turns each checkbox into 0 or 1 and writes everything in one call. Font and background are
     * saved as spinner positions, and language as the code looked up from the selected name.
     */
    public void save(View view){
        radioCheck = radioG.getCheckedRadioButtonId();
        int accent = 0;
        if (accentBeat.isChecked()){ accent = 1; }
        //DESCRIPTION SETTINGS:
        int description = 0;
        if (descriptionCb.isChecked()) { description = 1; }
        //DOUBLE CLICK SETTINGS:
        int doubleClick = 0;
        if (doubleClickCb.isChecked()) { doubleClick = 1; }
        int screenLock = 0;
        if (screenLockCb.isChecked()) {screenLock = 1; }


        int setFont = fontSpinner.getSelectedItemPosition();

        String lang = languageSpinner.getSelectedItem().toString();

        manager.UpdateSettings(1 ,soundType, accent , setFont , languageTypes.getLCode(lang) , description , backgroundSpinner.getSelectedItemPosition() , doubleClick , screenLock);
        Beat.setSpLoaded(false);
        // Language position changed: a dialog is shown, and its OK starts StartScreen with
        // CLEAR_TOP and CloseApp set to true. Otherwise StartScreen starts at once.
        if (langStartPos != languageSpinner.getSelectedItemPosition()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.d_uwaga)
                    .setMessage(getString(R.string.d_lang_change_alert))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(getApplicationContext() , StartScreen.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("CloseApp" , true);
                            startActivity(intent);


                        }
                    }).show();
        }else {
            startActivity(new Intent(this, StartScreen.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        change = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the preview and closes the database on every stop. onStart opens a new manager
        // when the screen returns.
        beat.setRunning(false);
        manager.closeDatabase();
    }

    public void backup_act(View view){
        // Closes the database before Backup opens. onStop then runs closeDatabase again as this
        // screen is stopped.
        manager.closeDatabase();
        startActivity(new Intent(this, Backup.class));
    }

    /**
     * Background positions 0 to 3 pick a drawable. Any other value falls back to the dark one.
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

    public void isBeat(View view){
        // Passes the checkbox state straight to the running Beat so the preview changes at once.
        // Only save writes it to the database.
        beat.setAccent(accentBeat.isChecked());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static pool created in onCreate.
        soundPool.release();
        unRegisterBaseActivityReceiver();
    }
}
