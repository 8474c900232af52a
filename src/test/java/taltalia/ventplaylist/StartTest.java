package taltalia.ventplaylist;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchCreatesTheSettingsRowAndOpensStartScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        Cursor settings = new DBManager(main).openDatabase().getSettings();
        assertEquals(1, settings.getCount());
        assertEquals(".StartScreen", Screens.nextScreen(main));
    }
}
