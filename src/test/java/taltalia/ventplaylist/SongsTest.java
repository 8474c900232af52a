/*
 * Drives one setlist's songs screen in a Robolectric sandbox and checks four things: row labels,
 * what a tap sends to the metronome, delete and edit, and the bpm rules and preset codes for new
 * songs. Each test starts with openSongs, which seeds a two-song setlist with the chosen settings
 * and keeps the setlist id in a field. Results are read from list rows or database cursors.
 */
package taltalia.ventplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    /**
     * Id of the setlist openSongs inserts, compared with the metronome's data and used to query
     * the stored song order.
     */
    private int setlist;

    /** From the app's start to the songs of a setlist "Gig" holding Intro (with a description) and Outro. */
    private SongsView openSongs(int description, int doubleClick) {
        StartScreen start = Screens.start();
        DBManager db = Screens.db();
        // The description flag goes sixth and the double-click flag eighth among the settings; the
        // other values are the same for every test.
        db.UpdateSettings(1, 1, 0, 1, "en", description, 1, doubleClick, 0);
        setlist = (int) db.InsertSetlistN("Gig");
        db.InsertSongN("Intro", 90, "count in", setlist);
        db.InsertSongN("Outro", 150, "", setlist);
        start.goMainActivity(null);
        ListsView lists = Screens.follow(start);
        Screens.tapRow(lists.lista, 0);
        return Screens.follow(lists);
    }

    /**
     * Reads the metronome intent without running that screen: asserts the next started activity is
     * MetronomeNew and returns the DataSender parcelled under MetronomeNew.RECEIVER.
     */
    private static DataSender songSent(SongsView songs) {
        Intent metronome = shadowOf(songs).getNextStartedActivity();
        assertEquals(MetronomeNew.class.getName(), metronome.getComponent().getClassName());
        return metronome.getExtras().getParcelable(MetronomeNew.RECEIVER);
    }

    @Test
    public void songsShowBpmAndDescriptionAndATapOpensTheMetronomeAtThatSong() {
        SongsView songs = openSongs(1, 0);
        assertEquals("Gig", songs.listTitle.getText().toString());
        // Rows read "position. [bpm]  title", with the description on a second line; Outro's empty
        // description adds none.
        assertEquals("1. [90]  Intro\ncount in", Screens.row(songs.list, 0));
        assertEquals("2. [150]  Outro", Screens.row(songs.list, 1));

        Screens.tapRow(songs.list, 1);
        DataSender sent = songSent(songs);
        assertEquals("Outro", sent.getSongTitle());
        assertEquals(150, sent.getBpm());
        assertEquals(setlist, sent.getSetlistId());
    }

    @Test
    public void withDoubleClickTheFirstTapOnlyHighlights() {
        SongsView songs = openSongs(1, 1);

        // Tapping row 1 moves the highlight off row 0 and starts nothing, so only clicked[1] is
        // set.
        Screens.tapRow(songs.list, 0);
        Screens.tapRow(songs.list, 1);
        assertNull(shadowOf(songs).getNextStartedActivity());
        assertFalse(songs.adapter.clicked[0]);
        assertTrue(songs.adapter.clicked[1]);

        // A second tap on the highlighted row is what opens the metronome.
        Screens.tapRow(songs.list, 1);
        assertEquals("Outro", songSent(songs).getSongTitle());
    }

    @Test
    public void descriptionsStayHiddenWhenTheSettingIsOff() {
        SongsView songs = openSongs(0, 0);
        assertEquals("1. [90]  Intro", Screens.row(songs.list, 0));
    }

    @Test
    public void deleteAsksThenRemovesTheSongAndBackGoesToTheSetlists() {
        SongsView songs = openSongs(1, 0);

        // Row-menu item 0 is delete; the positive answer confirms it and Outro is renumbered to 1.
        Screens.chooseFromRowMenu(songs.list, 0, 0);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, songs.list.getCount());
        assertEquals("1. [150]  Outro", Screens.row(songs.list, 0));

        songs.onBackPressed();
        assertEquals(".ListsView", Screens.nextScreen(songs));
    }

    @Test
    public void editShowsTheSongAndSavesItInPlace() {
        SongsView songs = openSongs(1, 0);

        Screens.chooseFromRowMenu(songs.list, 0, 1);
        NewSongForm form = Screens.follow(songs);
        assertEquals("Intro", form.songName.getText().toString());
        assertEquals("90", form.songBpm.getText().toString());
        assertEquals("count in", form.songDescription.getText().toString());

        form.songName.setText("Overture");
        form.songBpm.setText("95");
        form.addSongToDB(null);
        songs = Screens.follow(form);
        // The song keeps position 1 and its description, and the count stays 2, so it was updated,
        // not added.
        assertEquals("1. [95]  Overture\ncount in", Screens.row(songs.list, 0));
        assertEquals(2, songs.list.getCount());
    }

    @Test
    public void newSongsAppendWithTheDefaultNameAndAClampedBpm() {
        // Name and bpm pairs: an empty name becomes "New song", 10 rises to 30, 300 falls to 240
        // and "abc" becomes 120; each lands after the two seeded songs, at row i + 2.
        String[][] entries = {{"", "10"}, {"Fast", "300"}, {"Free", "abc"}};
        String[] rows = {"3. [30]  New song", "4. [240]  Fast", "5. [120]  Free"};
        SongsView songs = openSongs(1, 0);
        for (int i = 0; i < entries.length; i++) {
            songs.AddSong(null);
            NewSongForm form = Screens.follow(songs);
            form.songName.setText(entries[i][0]);
            form.songBpm.setText(entries[i][1]);
            form.addSongToDB(null);
            songs = Screens.follow(form);
            assertEquals(rows[i], Screens.row(songs.list, i + 2));
        }
    }

    @Test
    public void presetCodesAddTheirSongListsInsteadOfASong() {
        SongsView songs = openSongs(1, 0);
        // The bpm codes 666, 777 and 888 each append a preset list of that many songs instead of
        // one song, so the count runs 2, 15, 27, 43.
        int[] counts = {13, 12, 16};
        int total = 2;
        for (int i = 0; i < counts.length; i++) {
            songs.AddSong(null);
            NewSongForm form = Screens.follow(songs);
            form.songBpm.setText(String.valueOf(666 + 111 * i));
            form.addSongToDB(null);
            songs = Screens.follow(form);
            total += counts[i];
            assertEquals(total, songs.list.getCount());
        }
        Cursor last = Screens.db().getSongsOrder(setlist);
        last.moveToLast();
        // The last stored song's column 4 equals 43, so that column's numbering reaches the song
        // count.
        assertEquals(total, last.getInt(4));
    }
}
