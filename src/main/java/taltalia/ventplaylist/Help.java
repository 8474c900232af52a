/*
 * Shows the static help layout, with a handler that leaves the screen the same way the back button
 * does.
 */
package taltalia.ventplaylist;

import android.os.Bundle;
import android.view.View;

public class Help extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration and unregistration of the base receiver are paired across onStart and
        // onDestroy, as in the other activities.
        registerBaseActivityReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }


    /**
     * Takes a View, so it fits the signature of a layout click handler.
     */
    public void goBack(View view){
        onBackPressed();
    }

}
