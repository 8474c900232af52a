/*
 * Drives the setlist and song sorters by dragging rows of their DragLinearLayout with synthetic
 * touch events, then reads both the shown labels and the order stored in the database. Helpers
 * open the setlists screen with named setlists, drag one row onto another, and read a row's label
 * or the first stored name. The tests cover saving, paging past the seven rows shown at once, and
 * back restoring the starting order, including after the sorter was restarted.
 */
package taltalia.ventplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SortTest {

    /**
     * Only the last inserted setlist's id is kept, so the song tests insert a single setlist.
     */
    private int setlist;

    private ListsView openSetlists(String... names) {
        StartScreen start = Screens.start();
        for (String name : names) {
            setlist = (int) Screens.db().InsertSetlistN(name);
        }
        start.goMainActivity(null);
        return Screens.follow(start);
    }

    /** Touches row {@code from} of the layout and moves the finger onto row {@code to}. */
    private static void drag(DragLinearLayout layout, int from, int to) {
        // Touches land at mid-width and at the two rows' centres; the layout picks the dragged row
        // from the down event's y and steps it past each neighbour up to the row under the move's
        // y.
        float x = layout.getWidth() / 2f;
        float fromY = centre(layout.getChildAt(from));
        float toY = centre(layout.getChildAt(to));
        // Rows without a laid-out height give equal centres, and the drag would move nothing.
        assertTrue("rows are laid out", toY != fromY);
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, x, toY, 0));
        Screens.idle();
    }

    private static float centre(View row) {
        return row.getTop() + row.getHeight() / 2f;
    }

    private static String shown(DragLinearLayout layout, int position) {
        // The cast takes every sorter row to be a TextView.
        return ((TextView) layout.getChildAt(position)).getText().toString();
    }

    private static String firstStored() {
        Cursor order = Screens.db().getSetlistsOrder();
        order.moveToFirst();
        // Column 1 of the first row in the stored setlist order is its name.
        return order.getString(1);
    }

    private String firstSong() {
        Cursor order = Screens.db().getSongsOrder(setlist);
        order.moveToFirst();
        return order.getString(1);
    }

    @Test
    public void draggingASetlistOntoItsNeighbourSwapsThemAndSaveStoresIt() {
        ListsView lists = openSetlists("A", "B", "C");
        Screens.chooseFromRowMenu(lists.lista, 0, 1);
        SortSetlist sort = Screens.follow(lists);
        assertEquals("1. A", shown(sort.dragDropAndroidLinearLayout, 0));

        drag(sort.dragDropAndroidLinearLayout, 0, 1);
        // A drag keeps the labels' old numbers, so B shows as "2. B" on top until the order is
        // saved.
        assertEquals("2. B", shown(sort.dragDropAndroidLinearLayout, 0));
        assertEquals("1. A", shown(sort.dragDropAndroidLinearLayout, 1));

        sort.saveOrder(null);
        lists = Screens.follow(sort);
        // After saving, the setlists screen numbers them afresh in the new order.
        assertEquals("1. B", Screens.row(lists.lista, 0));
        assertEquals("2. A", Screens.row(lists.lista, 1));
        assertEquals("3. C", Screens.row(lists.lista, 2));
    }

    @Test
    public void draggingASongPastTwoNeighboursMovesItToTheTop() {
        ListsView lists = openSetlists("Gig");
        for (String title : new String[] {"A", "B", "C"}) {
            // The three-argument insert stores no description.
            Screens.db().InsertSongN(title, 100, setlist);
        }
        Screens.tapRow(lists.lista, 0);
        SongsView songs = Screens.follow(lists);
        Screens.chooseFromRowMenu(songs.list, 0, 2);
        SortSongs sort = Screens.follow(songs);
        // Song sorter labels have one space after the bpm, the songs screen two.
        assertEquals("3. [100] C", shown(sort.dragDropAndroidLinearLayout, 2));

        // Dragging C from row 2 to row 0 swaps it with B and then A, leaving C, A, B.
        drag(sort.dragDropAndroidLinearLayout, 2, 0);
        sort.saveOrderS(null);
        songs = Screens.follow(sort);
        assertEquals("1. [100]  C", Screens.row(songs.list, 0));
        assertEquals("2. [100]  A", Screens.row(songs.list, 1));
        assertEquals("3. [100]  B", Screens.row(songs.list, 2));
    }

    @Test
    public void theSongMenuOpensOnlyTheSorterAndBackAfterLeavingItStillRestoresTheStartOrder() {
        ListsView lists = openSetlists("Gig");
        for (String title : new String[] {"A", "B", "C", "D", "E", "F", "G", "H", "I"}) {
            Screens.db().InsertSongN(title, 100, setlist);
        }
        Screens.tapRow(lists.lista, 0);
        SongsView songs = Screens.follow(lists);
        Screens.chooseFromRowMenu(songs.list, 0, 2);
        // Row-menu item 2 of a song starts SortSongs and no other screen.
        Intent order = shadowOf(songs).getNextStartedActivity();
        assertEquals(SortSongs.class.getName(), order.getComponent().getClassName());
        assertNull("no other screen started", shadowOf(songs).getNextStartedActivity());

        // Built from the captured intent through a controller, so the test can drive the sorter's
        // lifecycle.
        ActivityController<SortSongs> screen =
                Robolectric.buildActivity(SortSongs.class, order).setup();
        Screens.idle();
        SortSongs sort = screen.get();
        drag(sort.dragDropAndroidLinearLayout, 0, 1);
        // Paging stores the dragged order at once, so B is already first in the database.
        sort.listDown(null);
        assertEquals("B", firstSong());

        // The user leaves the app and comes back to the sorter.
        screen.pause().stop().restart().start().resume();
        sort.onBackPressed();
        // Confirming back after the restart still puts A first, so the starting order survives the
        // lifecycle round.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("A", firstSong());
    }

    @Test
    public void pagingPastSevenRowsKeepsAMoveAndBackAbandonsToTheStartOrder() {
        ListsView lists = openSetlists("A", "B", "C", "D", "E", "F", "G", "H", "I");
        Screens.chooseFromRowMenu(lists.lista, 0, 1);
        SortSetlist sort = Screens.follow(lists);
        DragLinearLayout rows = sort.dragDropAndroidLinearLayout;
        // Nine setlists, but only seven rows at a time.
        assertEquals(7, rows.getChildCount());

        drag(rows, 0, 1);
        sort.listDown(null);
        sort.listDown(null);
        sort.listDown(null);
        // Three pages down show rows 3 to 9, and B is already stored first.
        assertEquals("3. C", shown(rows, 0));
        assertEquals("9. I", shown(rows, 6));
        assertEquals("B", firstStored());

        sort.listUp(null);
        sort.listUp(null);
        // Back at the top, B is now labelled 1.
        assertEquals("1. B", shown(rows, 0));

        sort.onBackPressed();
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        // The confirmed back puts A first again and returns to the setlists.
        assertEquals("A", firstStored());
        assertEquals(".ListsView", Screens.nextScreen(sort));
    }
}
