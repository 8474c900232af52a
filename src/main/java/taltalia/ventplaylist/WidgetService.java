/*
 * Redraws home-screen widgets when the service is started. For each widget id in the intent, it
 * sets the title to a random number from 0 to 99. It also wires the next-song button to an update
 * broadcast to MySetlistsWidget that carries the same ids, and then the service stops.
 */
package taltalia.ventplaylist;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Random;

public class WidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // Create some random data
        AppWidgetManager wm = AppWidgetManager.getInstance(getApplicationContext());
        int[] widgetIDs = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        for (int widgetID : widgetIDs) {
            int number = (new Random().nextInt(100));
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.my_setlists_widget);

            remoteViews.setTextViewText(R.id.title, "Random title: " + String.valueOf(number));
            Intent nextSong = new Intent(getApplicationContext(), MySetlistsWidget.class);
            nextSong.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            nextSong.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIDs);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one PendingIntent,
            // and its extras are replaced on each pass.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, nextSong,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.wNextSong, pendingIntent);
            wm.updateAppWidget(widgetID, remoteViews);
        }
        stopSelf();
        super.onStart(intent, startId);
    }

}
