/*
 * Shows a list of strings in a dialog and reports the tapped row. Views are bound in onCreate, so
 * the title and adapter exist only once the dialog is first shown. A tap calls the listener with
 * the caller-supplied position, the row index and the row text, then dismisses, whether or not a
 * listener was given.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ListChooseDialog extends Dialog implements AdapterView.OnItemClickListener {
    private Context context;
    private TextView titleView;
    private ListView listView;
    private String[] items;
    private String title;
    private ArrayAdapter<String> adapter;
    /**
     * Not used for layout; it is echoed back as the first listener argument so one listener can
     * tell which caller opened this dialog.
     */
    private final int position;

    private OnItemSelectListener listener;

    public ListChooseDialog(Context context, String[] options, int position, final OnItemSelectListener listener) {
        this(context, options, null, position, listener);
    }

    public ListChooseDialog(Context context, String[] options, String title, int position, final OnItemSelectListener listener) {
        super(context, R.style.MyDialog);
        this.context = context;
        items = options;
        this.title = title;
        this.position = position;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog);
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.tvItemDialogTitle);
        listView = (ListView) findViewById(R.id.lvItemDialog);
        // A null or empty title hides the header entirely rather than leaving a blank row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }

        adapter = new ArrayAdapter<>(context, R.layout.item_dialog_item, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public interface OnItemSelectListener{
        void onItemSelected(int position, int rowNum, String item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The first argument is the constructor's position and the second is the clicked row;
            // for example, tapping the third item reports rowNum 2.
            listener.onItemSelected(this.position, position, adapter == null ? null : adapter.getItem(position));
        }
        dismiss();
    }
}
