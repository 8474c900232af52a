/*
 * Form that creates a setlist or renames one, chosen by the IS_EDIT_KEY extra. In edit mode it
 * fills the name from the received DataSender and hides the import button. Saving updates that
 * setlist by id, or otherwise inserts a new one, and both paths go back to ListsView. Import goes
 * to XMLImportExport, which onStart creates together with a storage permission request.
 */
package taltalia.ventplaylist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class NewSetlistForm extends AppBaseActivity {

    EditText  setlistName;
    LinearLayout linearLayout;
    DBManager manager;
    DataSender sender;
    Button add;
    Button importBtn;
    boolean isEdit = false;

    /**
     * RECEIVER carries the DataSender in edit mode; IS_EDIT_KEY holds a numeric string, with "1"
     * selecting edit.
     */
    public static String RECEIVER = "Brak danych";
    public static String IS_EDIT_KEY = "0";
    XMLImportExport xmlImportExport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_setlist_form);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //edit texts on form
        setlistName = findViewById(R.id.setlistName);
        //add buttton
        add = findViewById(R.id.addBtn);
        //import btn
        importBtn = findViewById(R.id.importBtn);
        //linear layout
        linearLayout = findViewById(R.id.activity_new_setlist_form);
        //database manager instance
        manager = new DBManager(this.getApplicationContext());
        manager.openDatabase();
        //get background value
        Cursor cursor = manager.getBackgroundSettings();
        cursor.moveToFirst();
        //Set background
        setBackground(linearLayout,cursor.getInt(0));
        cursor.close();

        /*get data from calling activity*/
        Intent mIntent = getIntent();
        Bundle extras = mIntent.getExtras();

        // A missing key defaults to "0" (create), while a non-numeric value throws
        // NumberFormatException; getExtras() must not be null.
        isEdit = Integer.parseInt(extras.getString(IS_EDIT_KEY, "0"))  == 1;

        if(isEdit){
            // Only edit mode reads a DataSender, so a create call needs no RECEIVER extra.
            sender = extras.getParcelable(RECEIVER);

            add.setText(R.string.aktualizuj);
            importBtn.setVisibility(View.GONE);
            importBtn.setActivated(false);

            setlistName.setText(sender.getSetlistTitle());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        xmlImportExport = new XMLImportExport();
        // Asks for both storage permissions on every start, with request code 1.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        registerBaseActivityReceiver();
    }

    //Save setlist and go back to lists
    public void addSetlistToDB(View v) {
        if(isEdit){
            DBManager manager = new DBManager(this.getApplicationContext());
            manager.openDatabase();
            String uName = setlistName.getText().toString();
            // An empty name is replaced by the new_setlist_no_name string resource, in both modes.
            if (uName.equals("")) {
                uName = getString(R.string.new_setlist_no_name);
            }
            // Renames the setlist whose id came in the DataSender; nothing else about it changes
            // here.
            manager.UpdateSetlist(sender.getSetlistId(), uName);

            Intent i = new Intent(NewSetlistForm.this, ListsView.class);
            startActivity(i);
        }else{
            DBManager manager = new DBManager(this.getApplicationContext());
            manager.openDatabase();
            String uName = setlistName.getText().toString();
            if (uName.equals("")) {
                uName = getString(R.string.new_setlist_no_name);
            }


            // Entering x123x inserts setlists List 1 to List 4 and then List 5 in place of x123x
            // itself, five inserts in total.
            if (uName.equals("x123x")){
                manager.InsertSetlistN("List 1");
                manager.InsertSetlistN("List 2");
                manager.InsertSetlistN("List 3");
                manager.InsertSetlistN("List 4");

                uName = "List 5";

            }
            manager.InsertSetlistN(uName);



            Intent i = new Intent(this, ListsView.class);


            startActivity(i);
        }

    }


    private void setBackground(LinearLayout linearLayout, int backgroundNumber) {

        // 0 to 3 select black, dark, bright and white backgrounds; any other value falls back to
        // dark.
        switch (backgroundNumber) {
            case 0:
                linearLayout.setBackgroundResource(R.drawable.back_black_ver);
                break;
            case 1:
                linearLayout.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 2:
                linearLayout.setBackgroundResource(R.drawable.back_bright_ver);
                break;
            case 3:
                linearLayout.setBackgroundResource(R.drawable.back_white_ver);
                break;
            default:
                linearLayout.setBackgroundResource(R.drawable.back_dark_ver);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onStart.
        unRegisterBaseActivityReceiver();
    }

    public void importSetlistToDB(View view) {
        // Hands file selection and import to XMLImportExport, passing this activity for both
        // arguments; onStart must have run first to create it.
        xmlImportExport.getFile(this, this);
    }
}
