/*
 * Screens that call registerBaseActivityReceiver listen for one shared action, and
 * closeAllActivities broadcasts it, so each registered screen finishes itself, including the
 * sender if it registered. A screen must register before the broadcast to be closed by it. It must
 * unregister only once, since Android throws when a receiver is unregistered twice.
 */
package taltalia.ventplaylist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Base of every screen: a screen that registered its receiver finishes when closeAllActivities is
 * broadcast.
 */
public class AppBaseActivity extends Activity {

    /**
     * The filter and the broadcast both use this string, so a screen hears the call only while the
     * two match.
     */
    public static final String FINISH_ALL_ACTIVITIES = "taltalia.ventplaylist.FINISH_ALL_ACTIVITIES";

    private final BroadcastReceiver baseActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, new IntentFilter(FINISH_ALL_ACTIVITIES));
    }

    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(baseActivityReceiver);
    }

    protected void closeAllActivities() {
        sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES));
    }
}
