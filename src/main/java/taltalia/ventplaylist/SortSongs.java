package taltalia.ventplaylist;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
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
 * Lets the user reorder the songs of one setlist, whose id arrives in a DataSender extra; works
 * like the setlist sorter but every database call is limited to setId.
 */
public class SortSongs extends AppBaseActivity {
    // identyfikator pakietu danych przesłanego z innego activity
    public static String RECEIVER = "Nie odebrano";
    // obiekt zawierajacy dane przesłane z innego activity (nr setlisty, której piosenki są sortowane)
    DataSender sender;

    DragLinearLayout dragDropAndroidLinearLayout;

    CoordinatorLayout coordinatorLayout;

    SharedPreferences preferences;

    // widok sortowanych piosenek w ramach jednej setlisty
    DBManager manager;
    Cursor allSongs;
    DataModel[] model;

    // przechowuje elementy całej tabeli
    TextView[] textViewList;
    // przechowuje spannable dla textView
    SpannableString[] spannable;

    /**
     * Stays 0 when no DataSender is received.
     */
    int setId;

    // max elements shown on screen
    int itemsOnScreen = 7;

    // marks which song is first on screen (on creation - 0)
    int firstItemOnScreen = 0;

    // całkowita liczba piosenek
    int songsLengt;

    // tabelka przechowująca kolejność piosenek - do update, posortowana wg nowej kolejności
    // [0][i] id piosenki na miejscu i
    // [1][i] order ustalony dla piosenki i
    int[][] orderTable;
    /**
     * Order of the songs as loaded at start; written back when changes are abandoned.
     */
    int[][] orderTableBackup;

    // marker, czy zmiany istotnie zaszly (zeby nie uaktualniac bez potrzeby)
    boolean orderChanges=true;

    // metoda uruchamiana przy tworzeniu widoku
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sort_songs);

        dragDropAndroidLinearLayout = findViewById(R.id.drag_drop_layout);

        coordinatorLayout = findViewById(R.id.activity_sort_songs);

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
        setBackground(coordinatorLayout, curs.getInt(0));
        curs.close();

        // wyciagam z Extras obiekt DataSender i z niego id setlisty
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras returns null when the intent has no extras, and this call would then throw; a
        // missing DataSender only leaves setId unset.
        sender = extras.getParcelable(SortSongs.RECEIVER);
        if (sender !=null){
            setId=sender.getSetlistId();
        }

        // ustawienie opcji
        readSettingsToPref(manager);

        // backup order of songs, once: a restart keeps the order the screen first showed
        if (orderTableBackup == null) {
            backupOrder();
        }

        // malowanie widoku
        paintPartList();

        // ustawiam listener drag&drop dla odbierania informacji o zmianie ustawien (przeciągnięcie obiektu) by uaktualnic tabele order
        dragDropAndroidLinearLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            // Visible positions are offset by firstItemOnScreen to get absolute indexes in
            // orderTable.
            @Override
            public void onSwap(View firstView, int firstPosition,
                               View secondView, int secondPosition) {
                // tabela orderów zmienia sie zaleznie od przesuniecia "ekranu"
                swapTabOrder(firstPosition + firstItemOnScreen, secondPosition + firstItemOnScreen);
                orderChanges=true;
            }
        });
    }

    // rysuje widoczny fragment listy piosenek; przy zmianie kolejności pobiera ją na nowo z bazy
    private void paintPartList(){

        // Reloads only after a swap; orderChanges is true at start, so the first paint always
        // queries.
        if (orderChanges){
            // pobranie cursora z bazy danych (piosenki setlisty)
            allSongs=manager.getSongsOrder(setId);
            allSongs.moveToFirst();
            // liczba piosenek
            songsLengt = allSongs.getCount();
            spannable = new SpannableString[songsLengt];
            model = new DataModel[songsLengt];
            textViewList = new TextView[songsLengt];
            // tabela id orderów
            orderTable = new int[2][songsLengt];
            for (int i=0;i<songsLengt;) {
                textViewList[i] = new TextView(this);
                // Cursor columns: 0 id, 1 title, 2 bpm, 3 setlist id, 4 order.
                model[i]=new DataModel(allSongs.getInt(0), //id
                        allSongs.getString(1), //tytul
                        allSongs.getInt(2), //bpm
                        allSongs.getInt(3), //setlist id
                        allSongs.getInt(4)); //order
                orderTable[0][i]=(allSongs.getInt(0));
                orderTable[1][i]=(allSongs.getInt(4));

                // Row text is "n. [bpm] title" with n counted from 1, e.g. "2. [120] Intro".
                setTextViewParam(textViewList[i],(1+i)+". ["+
                        model[i].getBpm()+"] "+
                        model[i].getSongTitle());
                allSongs.moveToNext();
                i++;
            }
            allSongs.close();
            orderChanges=false;
        }
        dragDropAndroidLinearLayout.removeAllViews();

        // wpisuje widoczne TextView do layoutu
        for (int i=firstItemOnScreen; i<firstItemOnScreen+itemsOnScreen && i <songsLengt; i++){
            dragDropAndroidLinearLayout.addView(textViewList[i]);
        }

        // ustawia, że wszystkie widoki mogą być przeciągane
        for (int i=0; i<dragDropAndroidLinearLayout.getChildCount(); i++){
            View v = dragDropAndroidLinearLayout.getChildAt(i);
            dragDropAndroidLinearLayout.setViewDraggable(v, v);
        }
    }

    private void backupOrder(){
        allSongs=manager.getSongsOrder(setId);
        allSongs.moveToFirst();
        // liczba piosenek
        songsLengt = allSongs.getCount();

        // tabela id orderów
        orderTableBackup = new int[2][songsLengt];
        for (int i=0;i<songsLengt;) {
            orderTableBackup[0][i]=(allSongs.getInt(0));
            orderTableBackup[1][i]=(allSongs.getInt(4));
            allSongs.moveToNext();
            i++;
        }
        allSongs.close();
    }

    // metoda uruchamiana przy zamykaniu widoku
    @Override
    protected void onStop() {
        // Empties the layout so the same TextViews can be added again after a restart.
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
                        // Writes the startup order back, undoing any saves made while scrolling.
                        updateListOrder(orderTableBackup,setId);
                        manager.closeDatabase();
                        // przejście na activity songs view
                        sendDataBack(sender);
                    }})
                .setNegativeButton(R.string.p_anuluj, null).show();
    }

    public void sendDataBack(Parcelable object){
        // przechodzi do songs view
        Intent songs = new Intent(this, SongsView.class);
        // Passes the same DataSender back so SongsView reopens the same setlist.
        songs.putExtra(SongsView.RECEIVER, object);
        startActivity(songs);
    }

    // zamienia tabOrder pod indeksami (swap)
    private void swapTabOrder(int firstIndex, int secondIndex){
        // Swaps only the id row; order values stay with their positions.
        int temp;
        temp = orderTable[0][firstIndex];
        orderTable[0][firstIndex]=orderTable[0][secondIndex];
        orderTable[0][secondIndex]=temp;
    }

    // metoda aktualizuje order piosenek
    // tab to order, setId to setlistId ktorej piosenki sortujemy
    private void updateListOrder(int[][] tab, int setId){
        manager.moveSong(tab,setId);
    }

    // metoda odpowiedzialna za tworzenie ustawien z bazy danych pobranych parametrow
    public void readSettingsToPref(DBManager dbm){
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        Cursor curs;
        curs = dbm.getFontSettings();
        curs.moveToFirst();
        int i=curs.getInt(0);
        String s= Integer.toString(i);
        System.out.println(s);

        editor.putString("Font",Integer.toString(curs.getInt(0)));
        curs.close();

        editor.apply();
    }

    // ustawia parametry TextView (w poziomie po lewej, jedna linia)
    private void setTextViewParam(TextView tV, String stringInput) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity=Gravity.LEFT;
        lp.setMargins(12,8,12,8);
        tV.setLayoutParams(lp);
        tV.setTextColor(getResources().getColor(R.color.mainFont));
        tV.setBackground(getResources().getDrawable(R.drawable.sort_border));
        tV.setMaxLines(1);
        tV.setText(stringInput);
        tV.setTextSize(TypedValue.COMPLEX_UNIT_SP,FontSetings.getFontSort());
    }

    // metoda uruchamiana przy usuwaniu widoku
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterBaseActivityReceiver();
    }

    // zapisuje kolejność piosenek i wraca do widoku piosenek
    public void saveOrderS(View view){
        updateListOrder(orderTable,setId);
        manager.closeDatabase();
        // Resets SongsView's static selection marker before returning.
        SongsView.clicked=-1;
        // przejście na activity songs view
        sendDataBack(sender);
    }

    // listUp zmniejsza parametr firstItemOnScreen
    public void listUp(View view){
        // jeśli pierwsza piosenka nie jest już wyświetlana, to można
        if (firstItemOnScreen>0) {
            // jesli nastapila zmiana to ustawiam pozycje
            if (orderChanges){
                updateListOrder(orderTable,setId);
            }
            firstItemOnScreen--;
            paintPartList();
        }
    }

    // listDown zwiększa parametr firstItemOnScreen
    public void listDown(View view){
        // jeśli ostatnia piosenka nie jest jeszcze wyświetlana, to można
        if (firstItemOnScreen+itemsOnScreen<songsLengt) {
            // jesli nastapila zmiana to ustawiam pozycje
            if (orderChanges){
                updateListOrder(orderTable,setId);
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
}
