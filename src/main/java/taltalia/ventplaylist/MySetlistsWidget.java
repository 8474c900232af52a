/*
 * Home-screen widget that shows the current setlist song and has previous, pause and next buttons,
 * all reading and changing MetronomeNew's static state. Each button sends a custom action back to
 * this provider. onReceive runs the matching MetronomeNew step when its guard holds, then redraws
 * every placed widget through onUpdate. onUpdate shows the song number, total and title while Beat
 * runs, and default texts otherwise.
 */
package taltalia.ventplaylist;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class MySetlistsWidget extends AppWidgetProvider {

    /**
     * Action strings for the three button broadcasts; onReceive compares incoming actions with
     * them.
     */
    private static final String wPause = "wPause";
    private static final String wNextButton = "WNextButton";
    private static final String wPrevButton = "wPrevButton";
    /**
     * Copies of MetronomeNew.ktory and its last index, refreshed at the start of onUpdate and
     * onReceive.
     */
    int ktory;
    int lastSongIndex;
    RemoteViews remoteViews;


    /**
     * Pushes the bare layout, with no text or click handlers, to one widget.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId) {

       RemoteViews  remoteViews = new RemoteViews(context.getPackageName(), R.layout.my_setlists_widget);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        ktory = MetronomeNew.ktory;
        lastSongIndex = MetronomeNew.songsLengt-1;

        for (int appWidgetId : appWidgetIds) {

            remoteViews = new RemoteViews(context.getPackageName(), R.layout.my_setlists_widget);
            String songTitle ="";
            String songName;

                // model is read only while Beat runs; e.g. ktory = 1 in a 4-song list shows the
                // label text followed by "2/4: " and the title.
                if (Beat.isRunning()) {
                    songName = MetronomeNew.model[ktory].getSongTitle();
                    songTitle = songName + " ";

                    remoteViews.setTextViewText(R.id.appwidget_text, context.getString(R.string.appwidget_textN)+ (ktory+1) +"/"+ (lastSongIndex+1) + ": ");
                    remoteViews.setTextViewText(R.id.title, songTitle);

                } else {
                    remoteViews.setTextViewText(R.id.appwidget_text, context.getString(R.string.appwidget_text));
                    remoteViews.setTextViewText(R.id.title, context.getString(R.string.appwidget_title) + ' ');
                    remoteViews.setTextViewText(R.id.wPause, "| >");
                }

                // Runs after both branches above, so the pause label follows Beat.isPause() and
                // replaces the "| >" set in the else branch.
                if (Beat.isPause()) {
                    remoteViews.setTextViewText(R.id.wPause, "| >");
                } else {
                    remoteViews.setTextViewText(R.id.wPause, "| |");
                }

                remoteViews.setOnClickPendingIntent(R.id.wPreviousSong, getPendingSelfIntent(context, wPrevButton));
                remoteViews.setOnClickPendingIntent(R.id.wPause, getPendingSelfIntent(context, wPause));
                remoteViews.setOnClickPendingIntent(R.id.wNextSong, getPendingSelfIntent(context, wNextButton));

                Intent intent = new Intent(context, MySetlistsWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {

    }

    /**
     * All three intents share request code 0; they differ by action, which is enough for
     * PendingIntent to keep them apart.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {

        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);
        ktory = MetronomeNew.ktory;
        int songsLengt = MetronomeNew.songsLengt;
        lastSongIndex = songsLengt - 1;

        // The non-short-circuit & evaluates both sides; the index tests keep PrevSongS and
        // NextSongS within model's bounds, and pause acts only while Beat runs.
        if (wPrevButton.equals(intent.getAction()) & ktory > 0) {
            MetronomeNew.PrevSongS();
        } else if (wPause.equals(intent.getAction()) & Beat.isRunning()) {
            MetronomeNew.pauseClick();
        } else if (wNextButton.equals(intent.getAction()) & ktory < songsLengt-1) {

            MetronomeNew.NextSongS();
        }

        // Every broadcast, including the standard update, ends with a full redraw of all placed
        // widgets.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), MySetlistsWidget.class));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            this.onUpdate(context, appWidgetManager, appWidgetIds);
        }

    }
}
