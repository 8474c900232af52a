package taltalia.ventplaylist;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

/**
 * Lets the user reorder all setlists by drag and drop, showing a window of at most itemsOnScreen
 * rows that listUp and listDown slide over the full list.
 */
public class SortSetlist extends AppBaseActivity {

    CoordinatorLayout coordinatorLayout;

    SharedPreferences preferences;

    DragLinearLayout dragDropAndroidLinearLayout;

    // max elements shown on screen
    int itemsOnScreen = 7;

    // marks which setlist is first on screen (on creation - 0)
    int firstItemOnScreen = 0;

    // widok sortowanych setlist
    DBManager manager;
    Cursor allSetlists;
    /**
     * model, textViewList and orderTable are all sized to setlistsLengt and indexed by absolute
     * list position, not by on-screen position.
     */
    DataModel[] model;

    // przechowuje elementy całej tabeli
    TextView[] textViewList;
    // przechowuje spannable dla textView
    SpannableString[] spannable;
    // całkowita liczba setlist
    int setlistsLengt;

    // tabelka przechowująca kolejność setlist - do update, posortowana wg nowej kolejności
    // [0][i] id setlisty na miejscu i
    // [1][i] order ustalony dla setlisty i
    int[][] orderTable;
    /**
     * Snapshot of the order as it stood when the screen started; written back to the database when
     * the user abandons changes.
     */
    int[][] orderTableBackup;

    // marker, czy zmiany istotnie zaszly (zeby nie uaktualniac bez potrzeby)
    boolean orderChanges=true;

    // metoda uruchamiana przy tworzeniu widoku
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sort_setlist);

        dragDropAndroidLinearLayout = findViewById(R.id.drag_drop_layout);

        coordinatorLayout = findViewById(R.id.activity_sort_setlist);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // metoda uruchamiana przy starcie widoku
    @Override
    protected void onStart() {
        super.onStart();

        registerBaseActivityReceiver();

        // przyciski glosnosci steruja glosnoscia muzyki
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        manager = new DBManager(getApplicationContext());
        manager.openDatabase();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        //  setting view background
        Cursor curs = manager.getBackgroundSettings();
        curs.moveToFirst();
        // Column 0 of the background settings selects the drawable; values outside 0..3 fall back
        // to the dark background.
        setBackground(coordinatorLayout, curs.getInt(0));
        curs.close();

        // backup order of setlists, once: a restart keeps the order the screen first showed
        if (orderTableBackup == null) {
            backupOrder();
        }

        // malowanie widoku
        paintPartList();

        // ustawienie opcji
        readSettingsToPref(manager);

        // ustawiam listener drag&drop dla odbierania informacji o zmianie ustawien (przeciągnięcie obiektu) by uaktualnic tabele order
        dragDropAndroidLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            // DragLinearLayout reports positions inside the visible window, so firstItemOnScreen
            // is added to map them to absolute indexes. Example: with firstItemOnScreen 3,
            // swapping rows 0 and 1 swaps entries 3 and 4.
            @Override
            public void onSwap(View firstView, int firstPosition,
                               View secondView, int secondPosition) {
                // tabela orderów zmienia sie zaleznie od przesuniecia "ekranu"
                swapTabOrder(firstPosition + firstItemOnScreen, secondPosition +  firstItemOnScreen);
                orderChanges = true;
            }
        });
    }

    // metoda uruchamiana przy zamykaniu widoku
    @Override
    protected void onStop() {
        // Detaches the TextViews so they can be added to the layout again on the next
        // paintPartList.
        dragDropAndroidLinearLayout.removeAllViews();

        super.onStop();

        manager.closeDatabase();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.p_potwierdz)
                .setMessage(getString(R.string.p_porzucic_zmiany))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.p_porzuc, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Restores the saved order, undoing the intermediate writes made by listUp
                        // and listDown while scrolling.
                        updateListOrder(orderTableBackup);
                        manager.closeDatabase();
                        // przejście na activity setlist view
                        startActivity(new Intent(SortSetlist.this, ListsView.class));
                    }})
                .setNegativeButton(R.string.p_anuluj, null).show();
    }

    // zamienia tabOrder pod indeksami (swap)
    private void swapTabOrder(int firstIndex, int secondIndex){
        // Only the id row [0] is swapped; row [1] keeps the order values in place, so each
        // position keeps its order number and receives a different setlist id.
        int temp;
        temp = orderTable[0][firstIndex];
        orderTable[0][firstIndex]=orderTable[0][secondIndex];
        orderTable[0][secondIndex]=temp;
    }

    // metoda aktualizuje order (każda setlist ma swoją unikalną wartosc order >0)
    // tabela range{2 x setlistLengt} z danymi setlist id_Table, jego numeracja dla order
    private void updateListOrder(int[][] range){
        // range is a 2 x setlistsLengt table: row 0 holds setlist ids, row 1 the order value to
        // give the id in the same column.
        manager.moveSetlist(range);
    }

    // metoda odpowiedzialna za tworzenie ustawien z bazy danych pobranych parametrow
    public void readSettingsToPref(DBManager manager){
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        Cursor curs;
        curs = manager.getFontSettings();
        curs.moveToFirst();
        System.out.println(curs.getInt(0));

        editor.putString("Font",Integer.toString(curs.getInt(0)));
        curs.close();

        editor.apply();
    }

    // ustawia parametry TextView (w poziomie po lewej, jedna linia)
    private void setTextViewParam(TextView textView, String text) {
        // Margins are passed in pixels, so their on-screen size depends on the device density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity=Gravity.LEFT;
        lp.setMargins(12,8,12,8);
        textView.setLayoutParams(lp);
        textView.setTextColor(getResources().getColor(R.color.mainFont));
        textView.setBackground(getResources().getDrawable(R.drawable.sort_border));
        textView.setMaxLines(1);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSetings.getFontSort());
    }

    // rysuje widoczny fragment listy setlist; przy zmianie kolejności pobiera ją na nowo z bazy
    private void paintPartList(){

        // The list is rebuilt from the database only after a swap, so the numbering prefix
        // reflects the stored order. orderChanges starts true, so the first call always loads.
        if (orderChanges){
            // pobranie cursora z bazy danych (wszystkie setlisty)
            allSetlists=manager.getSetlistsOrder();
            allSetlists.moveToFirst();
            // liczba setlist
            setlistsLengt = allSetlists.getCount();
            spannable = new SpannableString[setlistsLengt];
            model = new DataModel[setlistsLengt];
            textViewList = new TextView[setlistsLengt];
            // tabela id orderów
            orderTable = new int[2][setlistsLengt];
            // An empty cursor gives zero-length arrays and an empty layout.
            for (int i=0;i<setlistsLengt;) {
                textViewList[i] = new TextView(this);
                model[i]=new DataModel(allSetlists.getInt(0),
                        allSetlists.getString(1),allSetlists.getInt(2));
                orderTable[0][i]=(allSetlists.getInt(0));
                orderTable[1][i]=(allSetlists.getInt(2));

                // ustawia parametry widoku
                setTextViewParam(textViewList[i],(1+i)+". "+model[i].getSetlistTitle());
                allSetlists.moveToNext();
                i++;
            }
            allSetlists.close();
            orderChanges=false;
        }

        dragDropAndroidLinearLayout.removeAllViews();

        // wpisuje widoczne TextView do layoutu
        for (int i=firstItemOnScreen; i<firstItemOnScreen+itemsOnScreen && i <setlistsLengt; i++){
            dragDropAndroidLinearLayout.addView(textViewList[i]);
        }

        // ustawia, że wszystkie widoki mogą być przeciągane
        for (int i=0; i<dragDropAndroidLinearLayout.getChildCount(); i++){
            View v = dragDropAndroidLinearLayout.getChildAt(i);
            // Each row serves as its own drag handle.
            dragDropAndroidLinearLayout.setViewDraggable(v, v);
        }
    }

    /**
     * Fills orderTableBackup from the current database order; also sets setlistsLengt.
     */
    private void backupOrder(){
        allSetlists=manager.getSetlistsOrder();
        allSetlists.moveToFirst();
        // liczba setlist
        setlistsLengt = allSetlists.getCount();

        // tabela id orderów
        orderTableBackup = new int[2][setlistsLengt];
        for (int i=0;i<setlistsLengt;) {
            orderTableBackup[0][i]=(allSetlists.getInt(0));
            orderTableBackup[1][i]=(allSetlists.getInt(2));
            allSetlists.moveToNext();
            i++;
        }
        allSetlists.close();
    }

    public void saveOrder(View view){
        updateListOrder(orderTable);
        // przejście na activity setlist view
        startActivity(new Intent(SortSetlist.this, ListsView.class));
    }


    // listUp zmniejsza parametr firstItemOnScreen
    public void listUp(View view){
        // jeśli pierwsza pozycja nie jest już wyświetlana, to można
        if (firstItemOnScreen>0) {
            // jesli nastapila zmiana to ustawiam pozycje
            if (orderChanges){
                updateListOrder(orderTable);
            }
            firstItemOnScreen--;
            paintPartList();
        }
    }

    // listDown zwiększa parametr firstItemOnScreen
    public void listDown(View view){
        // jeśli ostatnia pozycja nie jest jeszcze wyświetlana, to można
        if (firstItemOnScreen+itemsOnScreen<setlistsLengt) {
            // jesli nastapila zmiana to ustawiam pozycje
            if (orderChanges){
                updateListOrder(orderTable);
            }
            firstItemOnScreen++;
            paintPartList();
        }
    }

    //metoda ustalająca tlo
    private void setBackground(CoordinatorLayout main, int identifier){
        switch (identifier){
            default: main.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 0: main.setBackgroundResource(R.drawable.back_black_ver);
                break;
            case 1: main.setBackgroundResource(R.drawable.back_dark_ver);
                break;
            case 2: main.setBackgroundResource(R.drawable.back_bright_ver);
                break;
            case 3: main.setBackgroundResource(R.drawable.back_white_ver);
                break;
        }
    }

    // metoda uruchamiana przy usuwaniu widoku
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterBaseActivityReceiver();
    }
}
