/*
 * Shows the setlist song now playing, with its neighbours and BPM, and drives one shared Beat
 * through song changes, pause and accent toggles. onCreate loads the setlist's songs from
 * DBManager into the static model array and finds the current song's index (ktory). It then builds
 * and starts Beat from the received DataSender and the settings row. The song state and the three
 * buttons are static, so MySetlistsWidget can step songs and pause through NextSongS, PrevSongS
 * and pauseClick without an activity reference. Lifecycle steps and user actions send a widget
 * update so the home-screen widget follows the current song.
 */
package taltalia.ventplaylist;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MetronomeNew extends AppBaseActivity implements SensorEventListener {
    private CheckBox accentBeat;
    /**
     * Extra key under which the calling activity puts the DataSender; read once in onCreate.
     */
    public static String RECEIVER = "Nie odebrano";

    /**
     * Shared with Beat and the widget path: holds the setlist id plus the current song id, title
     * and BPM, which NextSongS and PrevSongS overwrite.
     */
    static DataSender sender;

    static Button prevButton, nextButton, pauseButton;
    /**
     * One entry per setlist song in the order getSongsOrder returns them; indexed by ktory.
     */
    static DataModel[] model;
    /**
     * 0-based index of the current song in model; labels show ktory + 1.
     */
    static int ktory;
    static int songsLengt;

    RelativeLayout relativeLayout;
    SharedPreferences preferences;

    static Beat beat;
    static Thread thread;
    Cursor allSongs;
    Cursor settings;
    DBManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setup access to system buttons e.g. volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_metronome_new);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        manager = new DBManager(this.getApplicationContext());
        manager.openDatabase();
        Cursor cursor = manager.getScreenLockSettings();

        cursor.moveToFirst();
        // A first-column value of 1 in the screen-lock settings row keeps the display on while
        // this activity is shown.
        if (cursor.getInt(0) == 1) {
            // wylacz blokade ekranu
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        cursor.close();

        //unregister sensor
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);

        //Check box
        accentBeat = findViewById(R.id.accentCheck);
        //buttons
        prevButton = findViewById(R.id.previousSong);
        nextButton = findViewById(R.id.nextSong);
        pauseButton = findViewById(R.id.pauseBtn);

        //background layout
        relativeLayout = findViewById(R.id.activity_metronomeNew);

        //get data from setlist view
        Intent mIntent = getIntent();
        Bundle extras = mIntent.getExtras();
        // getExtras() must not be null and must carry a DataSender under RECEIVER, or the lines
        // below throw NullPointerException.
        sender = extras.getParcelable(RECEIVER);

        //get cursor with songs from database
        DBManager manager = new DBManager(this.getApplicationContext());
        manager.openDatabase();
        // Each row gives song id, title, BPM and a fourth integer column in setlist order;
        // moveToFirst positions the cursor on the first row before the loop reads it.
        allSongs = manager.getSongsOrder(sender.getSetlistId());
        allSongs.moveToFirst();

        songsLengt = allSongs.getCount();
        /*create array of songs*/
        model = new DataModel[songsLengt];


        if (allSongs != null) {

            /*set data in array*/
            /*0 - songId, 1 - songTitle, 2 - bpm*/
            for (int i = 0; i < songsLengt; i++) {

                model[i] = new DataModel(allSongs.getInt(0), allSongs.getString(1), allSongs.getInt(2), allSongs.getInt(3));
                //set what song we actualy play
                if (allSongs.getInt(0) == sender.getSongId()) {
                    ktory = i;
                }
                allSongs.moveToNext();
            }
        }
        // Beat for this call is not created yet; because Beat.isRunning() is static, the buttons
        // change only if a beat is already running.
        CheckButtons(prevButton, nextButton, songsLengt);
        drawText();
        //Set beat
        settings = manager.getSettings();
        settings.moveToFirst();

        // Column 2 of the settings row stores the accent flag (1 = on); the check box state then
        // seeds Beat.
        if (settings.getInt(2) == 1) {
            accentBeat.setChecked(true);
        } else {
            accentBeat.setChecked(false);
        }

        beat = new Beat(sender, settings, this, accentBeat.isChecked());
        // setStartVal prepares Beat before run() is invoked here, on the calling thread.
        beat.setStartVal();
        beat.run();
    }

    /**
     * Rebuilds every label from ktory. Example: with ktory = 2 in a 5-song list it shows "2.
     * <model[1] title>", "3. <current title>" and "4. <model[3] title>"; at either end the missing
     * neighbour reads "- - -".
     */
    private void drawText() {
        // Syncs sender's title from model first, because the current-song label at the end reads
        // it from sender.
        sender.setSongTitle(model[ktory].getSongTitle());
        TextView prevSong = findViewById(R.id.prevTytul);

        if (ktory > 0) {
            prevSong.setText((ktory) + ". " + model[ktory - 1].getSongTitle());
        } else {
            prevSong.setText("- - -");
        }

        TextView nextSong = findViewById(R.id.nextTytul);
        if (ktory < songsLengt - 1) {
            nextSong.setText((ktory + 2) + ". " + model[ktory + 1].getSongTitle());
        } else {
            nextSong.setText("- - -");
        }

        SpannableString stringBpm = new SpannableString("BPM: [" + sender.getBpm() + "]");
        String stringBpmToString = stringBpm.toString();
        /* find start and end of [tag]*/
        int iStart = stringBpmToString.indexOf("[");
        int iEnd = stringBpmToString.indexOf("]");


        /* set start and end color */
        stringBpm.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), iStart, iStart + 1, 0);
        stringBpm.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), iEnd, iEnd + 1, 0);

        TextView bpm = findViewById(R.id.bpmInfo);
        TextView songTitle = findViewById(R.id.tytul);

        bpm.setText(stringBpm);
        songTitle.setText((ktory + 1) + ". " + sender.getSongTitle());
    }

    /**
     * Disables b1 at the first song and b2 at the last (index l - 1), and picks the pause button
     * background by pause state; does nothing while Beat is not running. With l = 1 both buttons
     * end up disabled.
     */
    private static void CheckButtons(Button b1, Button b2, int l) {
        if (Beat.isRunning()) {
            if (ktory == 0) {
                b1.setEnabled(false);
            } else {
                b1.setEnabled(true);
            }
            if (ktory == (l - 1)) {
                b2.setEnabled(false);
            } else {
                b2.setEnabled(true);
            }

            if (Beat.isPause()) {
                pauseButton.setBackgroundResource(R.drawable.pause_btn);
            } else {
                pauseButton.setBackgroundResource(R.drawable.custom_btn);
            }

        }
    }

    /**
     * Starts SongsView with the given DataSender under SongsView.RECEIVER.
     */
    public void SendDataBack(Parcelable sender) {
        Intent intent = new Intent(this, SongsView.class);
        intent.putExtra(SongsView.RECEIVER, sender);
        startActivity(intent);
    }


    /**
     * Instance path: the static update followed by a redraw of this activity's labels, which the
     * widget path (NextSongS alone) does not get.
     */
    public void NextSong() {
        MetronomeNew.NextSongS();
        drawText();
    }

    /**
     * Moves to the next song, copies its id, title and BPM into the shared sender and flags Beat
     * with setChange(true). Callers must ensure ktory < songsLengt - 1, or model[ktory] throws
     * ArrayIndexOutOfBoundsException; the widget checks this and the activity relies on the next
     * button being disabled.
     */
    public static void NextSongS() {
        ktory++;
        // Runs after the increment, so the enabled states match the new index.
        MetronomeNew.CheckButtons(prevButton, nextButton, songsLengt);
        sender.setSongId(model[ktory].getSongId());
        sender.setSongTitle(model[ktory].getSongTitle());
        sender.setBpm(model[ktory].getBpm());
        beat.setChange(true);
    }

    public void PrevSong() {
        MetronomeNew.PrevSongS();
        drawText();
    }

    /**
     * Mirror of NextSongS; callers must ensure ktory > 0.
     */
    public static void PrevSongS() {
        ktory--;
        MetronomeNew.CheckButtons(prevButton, nextButton, songsLengt);
        sender.setSongId(model[ktory].getSongId());
        sender.setSongTitle(model[ktory].getSongTitle());
        sender.setBpm(model[ktory].getBpm());
        beat.setChange(true);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void setFont() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        TextView sngNrBefore = findViewById(R.id.prevTytul);
        TextView songTitle = findViewById(R.id.tytul);
        TextView nextSngNr = findViewById(R.id.nextTytul);
        float font = FontSetings.getFont(preferences);

        // The neighbour titles are 4 units smaller than the current one, in sp (setTextSize's
        // default unit); e.g. a font value of 24 gives 20.
        sngNrBefore.setTextSize(font - 4);
        songTitle.setTextSize(font);
        nextSngNr.setTextSize(font - 4);
    }

    private void audioSettings() {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // getProperty returns null on devices that do not report a value, so the log may show
        // "null".
        String rate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String size = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        Log.d("Buffer >>", "Size :" + size + " & Rate: " + rate);

    }

    /**
     * Does not call super, so the activity is not finished here: it refreshes the widget, starts
     * SongsView, then marks Beat as not running.
     */
    @Override
    public void onBackPressed() {
        widgetUpdate();
        SendDataBack(sender);
        beat.setRunning(false);
    }

    @Override
    protected void onStop() {
        widgetUpdate();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawText();

        // A stopped Beat gets the same change flag that song switches send, before it is marked
        // running again.
        if (!Beat.isRunning()) {
            beat.setChange(true);
        }

        beat.setRunning(true);
        CheckButtons(prevButton, nextButton, songsLengt);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBaseActivityReceiver();
        // Column 0 of the background settings selects the drawable; see setBackground.
        Cursor backgroundVal = manager.getBackgroundSettings();
        backgroundVal.moveToFirst();
        setBackground(relativeLayout, backgroundVal.getInt(0));
        backgroundVal.close();
        setFont();
        widgetUpdate();
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE with the ids of every placed MySetlistsWidget, so the
     * provider rebuilds them from the static song state.
     */
    private void widgetUpdate() {
        // send a broadcast intent to notify the Widget to get updated
        Intent intent = new Intent(this, MySetlistsWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetmanager = AppWidgetManager.getInstance(getApplication());
        // The id array is empty when no widget is placed; the broadcast is still sent.
        int[] ids = appWidgetmanager.getAppWidgetIds(new ComponentName(getApplication(), MySetlistsWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        sendBroadcast(intent);
    }

    public void BackClick(View v) {
        onBackPressed();
    }

    /**
     * Static form used by the widget; it matches the View overload below, toggling Beat's pause
     * flag and refreshing the buttons.
     */
    public static void pauseClick() {
        beat.setChange(true);
        if (Beat.isPause()) {
            beat.setPause(false);
        } else {
            beat.setPause(true);
        }
        CheckButtons(prevButton, nextButton, songsLengt);
    }

    public void pauseClick(View v) {
        beat.setChange(true);
        if (Beat.isPause()) {
            beat.setPause(false);
        } else {
            beat.setPause(true);
        }
        CheckButtons(prevButton, nextButton, songsLengt);
    }

    public void NextClick(View v) {
        // Order: switch the song and redraw, notify the widget, then flag Beat again.
        this.NextSong();
        widgetUpdate();
        beat.setChange(true);
    }

    public void PrevClick(View v) {
        this.PrevSong();
        widgetUpdate();
        beat.setChange(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        widgetUpdate();
        Log.e("CONFIGURATION", "OnConfig change widget update XXXXXXXXXXXXXXXXX");
    }

    public void AccentClick(View v) {
        // The check box has already toggled when the click arrives, so Beat receives the new
        // state.
        beat.setAccent(accentBeat.isChecked());
    }

    // Convert value in Sp to Px
    public static int spToPx(float sp, Context context) {
        // The cast truncates; e.g. 14 sp at a scaled density of 2.0 gives 28 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }


    private void setBackground(RelativeLayout relativeLayout, int backgroundNumber) {

        // 0 to 3 select black, dark, bright and white backgrounds; any other value falls back to
        // dark.
        switch (backgroundNumber) {
            case 0:
                relativeLayout.setBackgroundResource(R.drawable.back_black_ver);
                break;
            case 1:
                relativeLayout.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 2:
                relativeLayout.setBackgroundResource(R.drawable.back_bright_ver);
                break;
            case 3:
                relativeLayout.setBackgroundResource(R.drawable.back_white_ver);
                break;
            default:
                relativeLayout.setBackgroundResource(R.drawable.back_dark_ver);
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
