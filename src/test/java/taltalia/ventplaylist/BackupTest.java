/*
 * Runs backup, restore and setlist import end to end on a simulated device. Each test starts the
 * app through Screens and walks to the Backup screen or the new-setlist form; most write to the
 * database directly. Each then checks the toast, the files under Download and the stored setlists.
 * The file chooser is driven by clicking its entries by name, from the storage root down. Setup
 * places Download under that root, and the beat thread is stopped after each test so none outlives
 * it.
 */
package taltalia.ventplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Sets the folder that holds the public directories, so DIRECTORY_DOWNLOADS resolves to a
     * Download folder directly under the storage root, the entry that choose("Download") clicks
     * first.
     */
    @Before
    public void downloadsUnderTheStorageRoot() {
        // As on a phone: FileChooser starts at the storage root, which holds Download.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void stopPreview() throws InterruptedException {
        // Clears the beat thread's running flag and joins it for up to five seconds; without this
        // a thread started here could still run when the next test loads sounds.
        Screens.stopBeat();
    }

    /** From the app's start through Settings to the Backup screen. */
    private static Backup openBackup(StartScreen start) {
        start.goSettings(null);
        Settings settings = Screens.follow(start);
        settings.backup_act(null);
        return Screens.follow(settings);
    }

    /**
     * Column 1 of getSetlistsOrder holds the name, and rows come in stored order, so comparing
     * with a list checks both the names and their order.
     */
    private static List<String> setlists() {
        List<String> names = new ArrayList<>();
        Cursor order = Screens.db().getSetlistsOrder();
        while (order.moveToNext()) {
            names.add(order.getString(1));
        }
        return names;
    }

    private static File downloads() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs returns false when the folder is already there, which is ignored; tests call this
        // first so the backup and the chooser find the folder.
        folder.mkdirs();
        return folder;
    }

    /** The list that FileChooser's dialog holds as its content. */
    private static ListView fileList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The list is the first child of the dialog's content view; the cast fails if the chooser
        // lays out anything else first.
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The entries FileChooser lists now. */
    private static List<String> entries() {
        ListAdapter adapter = fileList().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }

    /** Picks each named entry in turn in the FileChooser dialog, from the storage root down. */
    private static void choose(String... path) {
        ListView list = fileList();
        for (String name : path) {
            // Positions are looked up again after each click because a click replaces the listed
            // entries with the chosen folder's; the list itself is taken once, so the chooser must
            // keep one dialog while it descends.
            int position = entries().indexOf(name);
            assertTrue(name + " is listed", position >= 0);
            // The position also serves as the id, and idling the main looper lets work posted by
            // the click run before the next lookup.
            list.performItemClick(null, position, position);
            Screens.idle();
        }
    }

    @Test
    public void backupThenRestoreBringsTheDataBackAndBackOpensTheSetlists() {
        downloads();
        StartScreen start = Screens.start();
        Screens.db().InsertSetlistN("Kept");
        Backup backup = openBackup(start);

        // The backup goes to a fixed name under Download/MySetlistBackup, checked on the next
        // lines.
        backup.backup(null);
        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(downloads(), "MySetlistBackup/dbMySetlist_ver12.db").isFile());

        // A setlist added after the backup must disappear on restore, showing that restore
        // replaces the data rather than merging it.
        Screens.db().InsertSetlistN("Later");
        backup.restore(null);
        assertEquals("Data restored", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Kept"), setlists());

        backup.powrot(null);
        ListsView lists = Screens.follow(backup);
        // Rows read "n. name", counted from 1.
        assertEquals("1. Kept", Screens.row(lists.lista, 0));
    }

    @Test
    public void restoreWithoutABackupFailsAndKeepsTheData() {
        downloads();
        StartScreen start = Screens.start();
        Screens.db().InsertSetlistN("Mine");
        // Download exists but holds no backup, so restore has nothing to read and the setlist
        // stays.
        openBackup(start).restore(null);
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Mine"), setlists());
    }

    @Test
    public void restoreFromAChosenFileUpgradesAnOlderDatabase() throws IOException {
        // A database of version 9: no language, descriptions, background, double click or screen lock.
        File old = new File(new File(downloads(), "old"), "phone_ver9.db");
        // The hidden folder and the text file are decoys: the chooser must leave out the dot
        // folder in Download and list only the database in old.
        old.getParentFile().mkdirs();
        new File(downloads(), ".hidden").mkdirs();
        new File(old.getParentFile(), "notes.txt").createNewFile();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.execSQL("CREATE TABLE Setlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, sequence INTEGER)");
        db.execSQL("CREATE TABLE Songs (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,"
                + " bpm INTEGER DEFAULT 15, setlist_id INTEGER NOT NULL, sequence INTEGER)");
        db.execSQL("CREATE TABLE Settings (id INTEGER PRIMARY KEY AUTOINCREMENT, sound_set INTEGER NOT NULL,"
                + " accent INTEGER NOT NULL, db_ver INTEGER NOT NULL DEFAULT 1, font_size INTEGER NOT NULL DEFAULT 2)");
        db.execSQL("INSERT INTO Settings (sound_set, accent, db_ver, font_size) VALUES (1, 0, 9, 1)");
        db.execSQL("INSERT INTO Setlist (name, sequence) VALUES ('Old gig', 1)");
        db.execSQL("INSERT INTO Songs (title, bpm, setlist_id, sequence) VALUES ('Old song', 99, 1, 1)");
        // setVersion writes SQLite's user_version, matching the db_ver of 9 stored in the settings
        // row above.
        db.setVersion(9);
        db.close();
        // The phone has had the app since version 9 too: the start upgrades its own database.
        File live = RuntimeEnvironment.getApplication().getDatabasePath("dbVent.db");
        live.getParentFile().mkdirs();
        // Copying the old file over the app's own database means the start below upgrades it
        // before anything is restored.
        DBBackupAndRestore.copy(old, live);

        StartScreen start = Screens.start();
        Screens.db().InsertSetlistN("Newer");
        start.goSettings(null);
        Settings settings = Screens.follow(start);
        settings.backup_act(null);
        Intent backupScreen = shadowOf(settings).getNextStartedActivity();
        // The screen is built with its own controller rather than Screens.follow so it can later
        // be run through pause and resume.
        ActivityController<Backup> screen = Robolectric.buildActivity(Backup.class, backupScreen).setup();
        Backup backup = screen.get();
        backup.restoreExt(null);
        choose("Download");
        // Only the first two entries are checked, so other names in Download do not matter; "..."
        // comes first, then old.
        assertEquals(List.of("...", "old"), entries().subList(0, 2));
        assertFalse(entries().contains(".hidden"));
        choose("old");
        assertEquals(List.of("...", "phone_ver9.db"), entries());
        choose("phone_ver9.db");
        assertEquals("Data restored", ShadowToast.getTextOfLatestToast());
        // The user leaves the app and comes back to the Backup screen.
        screen.pause().stop().restart().start().resume();

        backup.onBackPressed();
        ListsView lists = Screens.follow(backup);
        // Newer, added before the restore, is gone: one setlist remains, the old one.
        assertEquals(1, lists.lista.getCount());
        assertEquals("1. Old gig", Screens.row(lists.lista, 0));
        Screens.tapRow(lists.lista, 0);
        SongsView songs = Screens.follow(lists);
        // The song row reads "n. [bpm]  title", here 99 from the version 9 file.
        assertEquals("1. [99]  Old song", Screens.row(songs.list, 0));
    }

    @Test
    public void exportedSetlistImportsAsANewSetlistAtTheEnd() {
        downloads();
        StartScreen start = Screens.start();
        DBManager db = Screens.db();
        int id = (int) db.InsertSetlistN("Tour");
        db.InsertSongN("One", 100, "slow start", id);
        db.InsertSongN("Two", 200, id);
        start.goMainActivity(null);
        ListsView lists = Screens.follow(start);

        // Item 3 of the row menu exports the setlist as an XML file into Download/MySetlistBackup.
        Screens.chooseFromRowMenu(lists.lista, 0, 3);
        assertEquals("Setlist exported to Downloads/MySetlistBackup", ShadowToast.getTextOfLatestToast());

        lists.AddSetlist(null);
        NewSetlistForm form = Screens.follow(lists);
        form.importSetlistToDB(null);
        choose("Download", "MySetlistBackup", "Setlist_Tour.XML");
        assertEquals("Setlist imported", ShadowToast.getTextOfLatestToast());

        // Import adds a second setlist named Tour at the end rather than replacing the first.
        assertEquals(List.of("Tour", "Tour"), setlists());
        // The imported setlist is expected at the next id in the fresh database; columns 1, 2 and
        // 5 are title, BPM and description.
        Cursor songs = Screens.db().getSongsOrder(id + 1);
        assertEquals(2, songs.getCount());
        songs.moveToFirst();
        assertEquals("One", songs.getString(1));
        assertEquals(100, songs.getInt(2));
        assertEquals("slow start", songs.getString(5));
        songs.moveToNext();
        assertEquals("Two", songs.getString(1));
        // A song saved without a description comes back as an empty string, not null.
        assertEquals("", songs.getString(5));
    }

    @Test
    public void aFileThatIsNotASetlistIsReportedAndAddsNothing() throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(downloads(), "notes.xml"))) {
            out.write("<notes><note>hi</note></notes>".getBytes(StandardCharsets.UTF_8));
        }
        StartScreen start = Screens.start();
        start.goMainActivity(null);
        ListsView lists = Screens.follow(start);
        lists.AddSetlist(null);
        NewSetlistForm form = Screens.follow(lists);
        form.importSetlistToDB(null);
        choose("Download", "notes.xml");
        assertEquals("This file is not a readable setlist", ShadowToast.getTextOfLatestToast());
        // No setlist is added when the file is rejected.
        assertEquals(List.of(), setlists());
    }
}
