/*
 * Backs a ListView whose rows each show a styled title and an image button. A row is highlighted
 * when its flag in clicked is set. Clicks on either child are forwarded to the ListView's
 * item-click listener, with the row position passed as both position and id. The text size is read
 * once, at construction.
 */
package taltalia.ventplaylist;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListArrayAdapter extends BaseAdapter implements ListAdapter {

    private  ArrayList<SpannableString> list = new ArrayList<>();
    private  Context context;
    private int textSize;
    /**
     * One highlight flag per row, indexed by position. Its length is fixed at construction, so it
     * covers only the rows present then.
     */
    boolean clicked[];

    public ListArrayAdapter(ArrayList<SpannableString> list, Context context, SharedPreferences preferences) {
        // Keeps the caller's list reference, so setItem changes the same list the caller passed
        // in.
        this.list = list;
        this.context = context;
        textSize = FontSetings.getFont(preferences);

        clicked = new boolean[list.size()];
        for(int i = 0; i<list.size(); i++){
            clicked[i] = false;
        }
    }

    void setClicked(int id, boolean zmien){
        clicked[id] = zmien;
    }

    void setItem(int id, SpannableString nazwa){

        list.set(id, nazwa);
    }



    /**
     * Holds whichever position getView was last called for, not necessarily a selected row.
     */
    int position = 0;

    int getPosition(){
        return position;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return 666;
    }

    @Override
    public View getView(int pos, View convertView, final ViewGroup parent) {

        // This final copy is what the click listeners capture. They are replaced on every bind, so
        // a recycled view always reports its current row.
        final int position = pos;
        this.position = pos;

        final View view;

        // Inflates a new row only when the ListView has no recycled view to offer.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_btn_text, null);
        }
        else{
            view = convertView;
        }

        TextView listItemText = view.findViewById(R.id.list_item_string);
        listItemText.setTextSize(textSize);
        listItemText.setText(list.get(pos));

        ImageButton btnMet = view.findViewById(R.id.go_met_btn);
        // Both branches set a colour because a recycled view may still carry the highlight of the
        // row it showed before.
        if(clicked[position]){
            view.setBackgroundColor(Color.argb(120,40,100,40));
        }
        else{
            view.setBackgroundColor(Color.argb(0,255,255,255));
        }

        btnMet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, position, position);
                }
            }
        );

        listItemText.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    ((ListView) parent).performItemClick(v, position, position);
                }
            }
        );

        return view;
    }
}
