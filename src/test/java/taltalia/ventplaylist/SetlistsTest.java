/*
 * Exercises the setlist list screen: listing in stored order, and the row menu opened by a long
 * press or the row button. It also covers deleting with a confirmation, editing, and adding with
 * the default name or the five test lists. A last test checks that rows stored without an order
 * get one. Each test writes its setlists first and then starts the app, so the list is read with
 * them in place, and checks the list's adapter or the database.
 */
package taltalia.ventplaylist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetlistsTest {

    private ListsView openSetlists() {
        StartScreen start = Screens.start();
        start.goMainActivity(null);
        return Screens.follow(start);
    }

    @Test
    public void setlistsListInStoredOrderALongPressHeadsTheRowMenuAndATapOpensItsSongs() {
        DBManager db = Screens.db();
        db.InsertSetlistN("Rehearsal");
        db.InsertSetlistN("Gig");

        ListsView lists = openSetlists();
        assertEquals("1. Rehearsal", Screens.row(lists.lista, 0));
        assertEquals("2. Gig", Screens.row(lists.lista, 1));

        // A long press opens the same menu, titled with the row's text.
        lists.lista.getChildAt(1).performLongClick();
        Screens.idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2. Gig", shadowOf(menu).getTitle().toString());
        // Dismissed so the next tap reaches the list, not the dialog.
        menu.dismiss();

        Screens.tapRow(lists.lista, 1);
        SongsView songs = Screens.follow(lists);
        assertEquals("Gig", songs.listTitle.getText().toString());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheSetlistWithItsSongs() {
        DBManager db = Screens.db();
        int id = (int) db.InsertSetlistN("Old");
        db.InsertSongN("Intro", 100, id);
        ListsView lists = openSetlists();

        // Item 0 of the row menu is delete, which asks before acting.
        Screens.chooseFromRowMenu(lists.lista, 0, 0);
        assertEquals("Delete the setlist Old?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Answering no leaves the setlist in place.
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, lists.lista.getCount());

        Screens.chooseFromRowMenu(lists.lista, 0, 0);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, lists.lista.getCount());
        // Deleting a setlist also removes its songs.
        assertEquals(0, Screens.db().getSongsOrder(id).getCount());
    }

    @Test
    public void editOpensTheFormWithTheNameAndRenames() {
        int id = (int) Screens.db().InsertSetlistN("Draft");
        ListsView lists = openSetlists();

        // Item 2 opens the form filled with the setlist's name and without the import button.
        Screens.chooseFromRowMenu(lists.lista, 0, 2);
        NewSetlistForm form = Screens.follow(lists);
        assertEquals("Draft", form.setlistName.getText().toString());
        assertEquals(View.GONE, form.importBtn.getVisibility());

        form.setlistName.setText("Final");
        form.addSetlistToDB(null);
        assertEquals("Final", Screens.db().getSetlist(id).getSetlistTitle());
        // Saving an edit returns to the list screen.
        assertEquals(".ListsView", Screens.nextScreen(form));
    }

    @Test
    public void newSetlistsGoToTheEndWithTheDefaultNameOrTheFiveTestLists() {
        Screens.db().InsertSetlistN("First");
        ListsView lists = openSetlists();

        lists.AddSetlist(null);
        NewSetlistForm form = Screens.follow(lists);
        // Saving with the name left as it is stores the default "New setlist" at the end.
        form.addSetlistToDB(null);
        lists = Screens.follow(form);
        assertEquals("2. New setlist", Screens.row(lists.lista, 1));

        lists.AddSetlist(null);
        form = Screens.follow(lists);
        // This name makes five setlists, List 1 to List 5, instead of one: 2 rows plus 5 gives 7,
        // numbered 3 to 7.
        form.setlistName.setText("x123x");
        form.addSetlistToDB(null);
        lists = Screens.follow(form);
        assertEquals(7, lists.lista.getCount());
        assertEquals("3. List 1", Screens.row(lists.lista, 2));
        assertEquals("7. List 5", Screens.row(lists.lista, 6));
    }

    @Test
    public void aSetlistWithoutOrderGetsOneAtStart() {
        // Setlists stored before the order column existed have no sequence yet.
        DBManager db = Screens.db();
        // InsertSetlist, unlike InsertSetlistN, leaves the order column empty.
        db.InsertSetlist("Old one");
        db.InsertSetlist("Old two");

        ListsView lists = openSetlists();
        Cursor order = Screens.db().getSetlistsOrder();
        order.moveToFirst();
        // Column 2 of getSetlistsOrder is the order; the first row got 1 when the list opened, and
        // the second shows as number 2.
        assertEquals(1, order.getInt(2));
        assertEquals("2. Old two", Screens.row(lists.lista, 1));
    }
}
