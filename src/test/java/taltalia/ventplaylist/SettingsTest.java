/*
 * Checks that the Settings screen shows the stored settings, stores the ones the user changes, and
 * that each change takes effect on later screens. Values are written with UpdateSettings or
 * through the screen's own controls. They are then read back from the widgets, DBManager's cursors
 * and the screens started after saving. A sound set change is heard through the preview beat on
 * the shadow SoundPool, which is why the beat thread is stopped after each test. The language test
 * follows the close-all path, where every open screen must be finishing before the next start
 * shows the new language.
 */
package taltalia.ventplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void stopPreview() throws InterruptedException {
        // Stops the preview beat that Settings may start, so it does not run into the next test.
        Screens.stopBeat();
    }

    private static Settings openSettings(StartScreen start) {
        start.goSettings(null);
        return Screens.follow(start);
    }

    private static boolean checked(Activity screen, int id) {
        return ((CheckBox) screen.findViewById(id)).isChecked();
    }

    private static int background(View view) {
        // Returns the resource id the background drawable was loaded from, compared below with
        // R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int setting(Cursor cursor, int column) {
        // Reads the given column of the first row.
        cursor.moveToFirst();
        return cursor.getInt(column);
    }

    @Test
    public void settingsShowTheStoredValues() {
        // The first start lets the app set up its database before the values are written, and the
        // second start reads them.
        Screens.start();
        // Traced against the checks below: sound set 3 selects r3 and accent 1 ticks the accent
        // box. 4 and 2 are the font and background spinner positions, and "pl" selects Polski. 0
        // leaves descriptions off, and the last two values tick double click and screen lock.
        Screens.db().UpdateSettings(1, 3, 1, 4, "pl", 0, 2, 1, 1);
        Settings settings = openSettings(Screens.start());

        assertTrue(((RadioButton) settings.findViewById(R.id.r3)).isChecked());
        assertTrue(checked(settings, R.id.checked));
        assertFalse(checked(settings, R.id.checkDescr));
        assertTrue(checked(settings, R.id.checkDoubleClick));
        assertTrue(checked(settings, R.id.checkScreenLock));
        assertEquals(4, settings.fontSpinner.getSelectedItemPosition());
        assertEquals(2, settings.backgroundSpinner.getSelectedItemPosition());
        assertEquals("[PL] Polski", settings.languageSpinner.getSelectedItem());
        // Background position 2 shows back_bright_ver.
        assertEquals(R.drawable.back_bright_ver, background(settings.linearLayout));
    }

    @Test
    public void anotherSoundSetChangesThePreviewBeat() throws InterruptedException {
        // Cleared so the preview builds a new pool, the one read below.
        Beat.setSpLoaded(false);
        Settings settings = openSettings(Screens.start());
        // Picking set 2 makes the preview play that set's sounds.
        settings.findViewById(R.id.r2).performClick();

        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Beat.class, "soundPool"));
        // Runs a second of the main looper's clock, then waits up to five seconds in real time for
        // the low sound of set 2 to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        long deadline = System.currentTimeMillis() + 5000;
        while (!pool.wasResourcePlayed(R.raw.low_2) && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertTrue(pool.wasResourcePlayed(R.raw.low_2));
    }

    @Test
    public void savingStoresEveryValueAndEachTakesEffect() {
        Settings settings = openSettings(Screens.start());
        // Each click flips a box from its stored state, and the values read back below show the
        // result.
        settings.findViewById(R.id.r2).performClick();
        settings.findViewById(R.id.checked).performClick();
        settings.findViewById(R.id.checkDescr).performClick();
        settings.findViewById(R.id.checkDoubleClick).performClick();
        settings.findViewById(R.id.checkScreenLock).performClick();
        settings.fontSpinner.setSelection(4);
        settings.backgroundSpinner.setSelection(0);
        settings.save(null);
        // With the language unchanged, saving asks nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DBManager db = Screens.db();
        // Column 1 of getSettings is the sound set, column 2 the accent.
        assertEquals(2, setting(db.getSettings(), 1));
        assertEquals(1, setting(db.getSettings(), 2));
        assertEquals(4, setting(db.getFontSettings(), 0));
        assertEquals(0, setting(db.getDescripionSettings(), 0));
        assertEquals(0, setting(db.getDoubleClickSettings(), 0));
        assertEquals(1, setting(db.getScreenLockSettings(), 0));
        assertEquals(0, setting(db.getBackgroundSettings(), 0));

        // Saving opens the start screen with background position 0 as back_black_ver, and with
        // keep-screen-on set by the screen lock.
        StartScreen start = Screens.follow(settings);
        assertEquals(R.drawable.back_black_ver, background(start.relativeLayout));
        int flags = start.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        db.InsertSetlistN("Gig");
        start.goMainActivity(null);
        ListsView lists = Screens.follow(start);
        TextView row = (TextView) lists.lista.getChildAt(0).findViewById(R.id.list_item_string);
        // Font position 4 gives list rows a text size of 32 pixels.
        assertEquals(32f, row.getTextSize(), 0.01f);
    }

    @Test
    public void aNewLanguageAsksThenClosesEveryScreenAndTheNextStartSpeaksIt() {
        // MainActivity is kept so the test can later check that it finishes too.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        StartScreen start = Screens.follow(main);
        Settings settings = openSettings(start);
        // Position 0 is Polski, which is stored as "pl" before the user answers.
        settings.languageSpinner.setSelection(0);
        settings.save(null);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.d_lang_change_alert), shadowOf(ask).getMessage().toString());
        Cursor language = Screens.db().getLanguage();
        language.moveToFirst();
        assertEquals("pl", language.getString(0));

        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        // peek leaves the intent in place so follow can start the screen it names; the CloseApp
        // extra marks it.
        Intent close = shadowOf(settings).peekNextStartedActivity();
        assertTrue(close.getBooleanExtra("CloseApp", false));
        StartScreen closing = Screens.follow(settings);
        // The launcher, both start screens and Settings are all finishing after the close.
        for (Activity screen : new Activity[] {main, start, settings, closing}) {
            assertTrue(screen.isFinishing());
        }

        // A fresh start shows Polish text.
        assertTrue(Screens.texts(Screens.start()).contains("Setlisty"));
    }
}
