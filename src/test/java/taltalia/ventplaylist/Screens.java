package taltalia.ventplaylist;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Test helper: starts the app and follows its own intents and dialogs from screen to screen. */
class Screens {

    /** The app's start: the launcher activity and the StartScreen it opens. */
    static StartScreen start() {
        // The app and these tests leave some cursors open; the leak warnings would drown the output.
        dalvik.system.CloseGuard.setEnabled(false);
        // MainActivity starts StartScreen at once; follow opens that screen.
        return follow(Robolectric.setupActivity(MainActivity.class));
    }

    /**
     * Creates, starts and resumes the screen that {@code from} started last, with its intent, and
     * forgets the intents started before (the permission requests among them).
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            // Unchecked: if the started screen does not match T, the caller gets a
            // ClassCastException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T screen = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work the new screen posted during setup before draining.
            idle();
            // Drained so the next follow finds a screen started after this point, not one queued
            // during setup.
            while (shadowOf(screen).getNextStartedActivity() != null) {
                // drained
            }
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String nextScreen(Activity from) {
        // Consumes the intent and throws NullPointerException when none was started. Returns names
        // like ".ListsView".
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** Every text that the screen's views show. */
    static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Buttons and other TextView subclasses count too. Texts are collected depth first, in
        // child order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static DBManager db() {
        // Each call opens a new DBManager on the app's database.
        return new DBManager(RuntimeEnvironment.getApplication()).openDatabase();
    }

    static String row(ListView list, int position) {
        // The row text is the adapter item's toString, e.g. "1. Kept".
        return list.getAdapter().getItem(position).toString();
    }

    static void tapRow(ListView list, int position) {
        // getChildAt counts only laid-out rows, so the row must be on screen.
        list.getChildAt(position).findViewById(R.id.list_item_string).performClick();
        idle();
    }

    /** Opens a row's menu with the row's button and picks its item at {@code item}. */
    static void chooseFromRowMenu(ListView list, int position, int item) {
        list.getChildAt(position).findViewById(R.id.go_met_btn).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
        idle();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Stops the beat thread that the metronome or the Settings preview started, if any. */
    static void stopBeat() throws InterruptedException {
        if (MetronomeNew.thread != null) {
            // Clearing Beat's running flag lets the thread leave its loop. The join waits up to 5
            // s.
            ReflectionHelpers.setStaticField(Beat.class, "running", false);
            MetronomeNew.thread.join(5000);
        }
    }

    static void idle() {
        // Runs the main-looper tasks due now without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
