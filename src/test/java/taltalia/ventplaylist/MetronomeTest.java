/*
 * Listens to the metronome through the shadow SoundPool. The metronome tests store three songs in
 * one setlist and walk from the start screen to the metronome on one of them. They wait for the
 * beat thread to take the song up, then let time pass and read the played sounds back as high or
 * low. Beat keeps its pool and sound map in static fields reached by reflection, so sounds are
 * loaded anew before each test and the thread is stopped after it. The widget tests read the views
 * the app pushed to the shadow AppWidgetManager and click their buttons.
 */
package taltalia.ventplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {

    /**
     * Kept so BackClick's intent can be checked against the setlist the songs came from.
     */
    private int setlist;

    /**
     * Runs before openMetronome, so the metronome's first Beat is the one that loads the pool read
     * by beats().
     */
    @Before
    public void loadSoundsAnew() {
        // As after a saved setting: the next Beat loads the stored sound set into a new SoundPool.
        Beat.setSpLoaded(false);
    }

    @After
    public void stopBeat() throws InterruptedException {
        Screens.stopBeat();
    }

    /** From the app's start to the metronome on song {@code row} of "Gig": A 120, B 60, C 240 BPM. */
    private MetronomeNew openMetronome(int accent, int row) {
        StartScreen start = Screens.start();
        DBManager db = Screens.db();
        // The third value is the accent that the tests vary, 0 or 1; the others stay fixed, with
        // "en" so titles and labels read in English.
        db.UpdateSettings(1, 1, accent, 1, "en", 1, 1, 0, 0);
        setlist = (int) db.InsertSetlistN("Gig");
        db.InsertSongN("A", 120, setlist);
        db.InsertSongN("B", 60, setlist);
        db.InsertSongN("C", 240, setlist);
        start.goMainActivity(null);
        ListsView lists = Screens.follow(start);
        Screens.tapRow(lists.lista, 0);
        SongsView songs = Screens.follow(lists);
        // The row picks the starting song: 0 for A, 1 for B.
        Screens.tapRow(songs.list, row);
        MetronomeNew metronome = Screens.follow(songs);
        settle();
        return metronome;
    }

    /** Waits until the beat thread has taken up the last change, so beats count from now. */
    private static void settle() {
        // Waits at most five seconds; on timeout it returns anyway, and the beat counts that
        // follow show the failure.
        long deadline = System.currentTimeMillis() + 5000;
        while (MetronomeNew.beat.isChange() && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
    }

    /** Lets {@code millis} pass and returns the beats played meanwhile: H for high, L for low. */
    private static String beats(long millis, int expected) throws InterruptedException {
        // The pool, its sound map and the shadow's list of plays are reached by reflection; the
        // list is live, so it grows as the beat thread plays.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getStaticField(Beat.class, "soundPool"));
        Map<Integer, Integer> sounds = ReflectionHelpers.getStaticField(Beat.class, "soundPoolMap");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(pool, "playedSounds");
        // Clearing first means only the beats of this window are counted.
        pool.clearPlayed();
        // Advances the main looper's clock by millis and runs what falls due; the loop then waits
        // in real time until the expected number of plays arrives or five seconds pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        long deadline = System.currentTimeMillis() + 5000;
        while (played.size() < expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        // The extra 50 ms lets a beat beyond the expected count show up and fail the comparison.
        Thread.sleep(50);
        StringBuilder heard = new StringBuilder();
        // Copied before reading because the beat thread may still add to the list.
        for (ShadowSoundPool.Playback playback : new ArrayList<>(played)) {
            // The sound under key 1 of the map counts as high and any other as low.
            heard.append(playback.soundId == sounds.get(1) ? 'H' : 'L');
        }
        return heard.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheSongFromSongsViewAndBackStopsIt() throws InterruptedException {
        MetronomeNew metronome = openMetronome(0, 0);
        View screen = metronome.getWindow().getDecorView();
        assertEquals("- - -", text(screen, R.id.prevTytul));
        assertEquals("1. A", text(screen, R.id.tytul));
        assertEquals("2. B", text(screen, R.id.nextTytul));
        assertEquals("BPM: [120]", text(screen, R.id.bpmInfo));
        // At 120 BPM a beat falls every 500 ms, so 1500 ms gives three, all low with the accent
        // off.
        assertEquals("LLL", beats(1500, 3));

        metronome.BackClick(null);
        Intent back = shadowOf(metronome).getNextStartedActivity();
        assertEquals(SongsView.class.getName(), back.getComponent().getClassName());
        // Back returns to SongsView with the setlist id carried in a DataSender under
        // SongsView.RECEIVER.
        assertEquals(setlist, ((DataSender) back.getParcelableExtra(SongsView.RECEIVER)).getSetlistId());
        // Leaving the screen must end the beat thread within five seconds.
        MetronomeNew.thread.join(5000);
        assertFalse(MetronomeNew.thread.isAlive());
    }

    @Test
    public void theStoredAccentMarksBeatsOneFiveAndNine() throws InterruptedException {
        MetronomeNew metronome = openMetronome(1, 0);
        assertTrue(((CheckBox) metronome.findViewById(R.id.accentCheck)).isChecked());
        // With the accent on, 120 BPM over 4500 ms gives nine beats, and beats 1, 5 and 9, every
        // fourth from the first, are high.
        assertEquals("HLLLHLLLH", beats(4500, 9));
    }

    @Test
    public void stepsThroughTheSetlistWithTheEndsDisabledAndPauseHoldsTheBeat()
            throws InterruptedException {
        MetronomeNew metronome = openMetronome(0, 1);
        // Starting on B, the middle song, leaves Previous enabled.
        assertTrue(MetronomeNew.prevButton.isEnabled());

        metronome.NextClick(null);
        settle();
        assertEquals("3. C", text(metronome.getWindow().getDecorView(), R.id.tytul));
        assertEquals("- - -", text(metronome.getWindow().getDecorView(), R.id.nextTytul));
        assertEquals("BPM: [240]", text(metronome.getWindow().getDecorView(), R.id.bpmInfo));
        // C is the last song, so the next title reads "- - -" and Next is disabled; 240 BPM gives
        // four beats in 1000 ms.
        assertFalse(MetronomeNew.nextButton.isEnabled());
        assertEquals("LLLL", beats(1000, 4));

        metronome.PrevClick(null);
        // Two steps back from C land on A, the first song, where Previous is disabled.
        metronome.PrevClick(null);
        settle();
        assertEquals("1. A", text(metronome.getWindow().getDecorView(), R.id.tytul));
        assertFalse(MetronomeNew.prevButton.isEnabled());

        metronome.pauseClick(null);
        settle();
        // While paused no beat plays; a second click resumes A at 120 BPM, two beats in 1000 ms.
        assertEquals("", beats(1500, 0));
        metronome.pauseClick(null);
        settle();
        assertEquals("LL", beats(1000, 2));
    }

    @Test
    public void theWidgetShowsThePlayingSongAndSteersTheMetronome() throws InterruptedException {
        ShadowAppWidgetManager widgets =
                shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // A host that rebuilds each widget from its last update, as after a rotation.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(MySetlistsWidget.class, R.layout.my_setlists_widget);
        // With no metronome open the widget shows the stopped text.
        assertEquals("Metronome stopped", text(widgets.getViewFor(id), R.id.appwidget_text));

        MetronomeNew metronome = openMetronome(0, 0);
        // The widget reads "Song index/count: " and the title with a trailing space.
        assertEquals("Song 1/3: ", text(widgets.getViewFor(id), R.id.appwidget_text));
        assertEquals("A ", text(widgets.getViewFor(id), R.id.title));

        widgets.getViewFor(id).findViewById(R.id.wPreviousSong).performClick();
        Screens.idle();
        // Previous on the first song keeps the index at 0.
        assertEquals(0, MetronomeNew.ktory);

        widgets.getViewFor(id).findViewById(R.id.wNextSong).performClick();
        Screens.idle();
        assertEquals("Song 2/3: ", text(widgets.getViewFor(id), R.id.appwidget_text));
        assertEquals("B ", text(widgets.getViewFor(id), R.id.title));
        // Next from the widget moves to B and its 60 BPM.
        assertEquals(60, MetronomeNew.sender.getBpm());

        widgets.getViewFor(id).findViewById(R.id.wPause).performClick();
        Screens.idle();
        assertTrue(Beat.isPause());
        // Pause from the widget pauses Beat and relabels the button "| >".
        assertEquals("| >", text(widgets.getViewFor(id), R.id.wPause));

        metronome.NextClick(null);
        Screens.idle();
        // Changes made on the screen reach the widget too.
        assertEquals("C ", text(widgets.getViewFor(id), R.id.title));
        widgets.getViewFor(id).findViewById(R.id.wNextSong).performClick();
        Screens.idle();
        // Next on the last song keeps the index at 2.
        assertEquals(2, MetronomeNew.ktory);
    }

    @Test
    public void widgetServiceGivesEachWidgetARandomTitleAndStops() {
        ShadowAppWidgetManager widgets =
                shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int[] ids = widgets.createWidgets(MySetlistsWidget.class, R.layout.my_setlists_widget, 2);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        ServiceController<WidgetService> service =
                Robolectric.buildService(WidgetService.class, start).create().startCommand(0, 1);
        for (int id : ids) {
            // Each title is "Random title: " followed by one or two digits.
            assertTrue(text(widgets.getViewFor(id), R.id.title).matches("Random title: \\d{1,2}"));
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
