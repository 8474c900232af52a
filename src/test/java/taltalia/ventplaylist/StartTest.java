/*
 * Checks launch and the start screen under Robolectric: MainActivity creates the settings and
 * language rows and hands on to StartScreen. It also covers the start screen's buttons for
 * setlists, settings, closing, the store and help, and the help screen's back button. Most checks
 * read the next activity a screen starts rather than running it.
 */
package taltalia.ventplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchCreatesTheSettingsRowAndOpensStartScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        Cursor settings = new DBManager(main).openDatabase().getSettings();
        // A first launch leaves exactly one settings row.
        assertEquals(1, settings.getCount());
        assertEquals(".StartScreen", Screens.nextScreen(main));
    }

    @Test
    // A sandbox of its own, so that DBManager builds its schema under Icelandic ("is" is SQL).
    @Config(qualifiers = "is", instrumentedPackages = "taltalia.ventplaylist.icelandic")
    public void launchOnAnIcelandicPhoneCreatesTheDatabase() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        Cursor language = new DBManager(main).openDatabase().getLanguage();
        language.moveToFirst();
        // The stored language follows the phone's locale.
        assertEquals("is", language.getString(0));
        assertEquals(".StartScreen", Screens.nextScreen(main));
    }

    @Test
    public void startScreenOpensTheSetlistsSettingsAndHelpAndClosesToTheBack() {
        StartScreen start = Screens.start();
        start.goMainActivity(null);
        assertEquals(".ListsView", Screens.nextScreen(start));
        start.goSettings(null);
        assertEquals(".Settings", Screens.nextScreen(start));

        start.closeApp(null);
        // Closing moves the task to the back instead of finishing the screen.
        assertTrue(shadowOf(start).isTaskMovedToBack());
    }

    @Test
    public void theStoreButtonOpensTheMarketOrElseTheWebPage() {
        StartScreen start = Screens.start();
        start.goToPlayStore(null);
        // Robolectric resolves every intent by default, so the market link is started.
        assertEquals("market", shadowOf(start).getNextStartedActivity().getData().getScheme());

        // A phone with a browser but no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=taltalia.MySetlist"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        start.goToPlayStore(null);
        assertEquals(web.getData(), shadowOf(start).getNextStartedActivity().getData());
    }

    @Test
    public void helpShowsItsTextAndItsBackButtonGoesBack() {
        StartScreen start = Screens.start();
        start.goHelp(null);
        Help help = Screens.follow(start);
        // The help text resource is among the screen's shown texts.
        assertTrue(Screens.texts(help).contains(help.getString(R.string.help_text)));

        help.goBack(null);
        // goBack finishes the help screen.
        assertTrue(help.isFinishing());
    }
}
