/*
 * Lets the user pick a weight setting from a list popup. onCreate loads the option labels into a
 * static array, titles the popup with the fourth quick-menu entry and fills the list; the adapter
 * marks the row whose index equals App.WEIGHT_POSITION with a check prefix and the selected
 * colour. Tapping a row passes its position to App.setWeightData and closes the popup; the close
 * button only closes it.
 */
package com.health.walking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.health.walking2015.R;
import com.elrotec.android.util.LogUtil;

public class PopupWeightActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static so the inner adapter can read it by row index; it is assigned in onCreate before the
     * adapter is created.
     */
    public static String[] WEIGHT_STRING;

    /**
     * Kept for the adapter, which reads its row colours from this activity's resources.
     */
    private Context context = null;
    private TextView titleTextView = null;
    private ImageButton closeImageButton = null;
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any setup failure is only logged; the popup stays open with whatever views were wired
        // before the error.
        try {
            setContentView(R.layout.activity_quick_popup);
            context = this;

            titleTextView = (TextView)findViewById(R.id.activity_setup_top_title_textview);
            closeImageButton = (ImageButton)findViewById(R.id.activity_setup_top_close_imagebutton);
            listView = (ListView)findViewById(R.id.activity_setup_top_popup_listview);

            closeImageButton.setOnClickListener(this);
            listView.setOnItemClickListener(this);

            WEIGHT_STRING = getResources().getStringArray(R.array.weight_item);
            String[] menuTitles = getResources().getStringArray(R.array.quick_menu);
            // Takes index 3 of the quick-menu titles; an array with fewer than four entries throws
            // here, so the list would never get its adapter.
            titleTextView.setText(menuTitles[3]);

            listView.setAdapter(new SensitivityAdapter(this, WEIGHT_STRING));

        } catch (Throwable th) {
            LogUtil.e(th);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is passed as is, so it is an index into the weight_item array.
        App.setWeightData(position);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener.
        if (v.equals(closeImageButton))
            finish();
    }

    class SensitivityAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public SensitivityAdapter(Context _context, String[] list) {
            // Passing the array to the superclass makes the row count equal to its length.
            super(_context, R.layout.row_quickmenu_setup_default, list);
            inflater = (LayoutInflater)_context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            try {
                // A new row is inflated on every call and convertView is not reused; convertView
                // is returned only if inflation itself throws.
                itemView = inflater.inflate(R.layout.row_quickmenu_setup_default, null);
                TextView textView = (TextView)itemView.findViewById(R.id.row_quick_setup_layout_itemtext);

                // The current selection gets a check prefix and the selected text colour; all
                // other rows use the normal colour.
                if(position == App.WEIGHT_POSITION) {
                    textView.setText("∨ " +WEIGHT_STRING[position]);
                    textView.setTextColor(PopupWeightActivity.this.context.getResources().getColor(R.color.row_quick_setup_text_color_select));
                } else {
                    textView.setText(WEIGHT_STRING[position]);
                    textView.setTextColor(PopupWeightActivity.this.context.getResources().getColor(R.color.row_quick_setup_text_color));
                }
            } catch (Throwable th) {
                LogUtil.e(th);
            }

            return itemView;
        }
    }
}
