/*
 * Lets the user pick or type a task title. Twelve preset titles fill a three-column grid; tapping
 * one copies its text into the input and highlights it, while typing leaves the highlight alone.
 * An existing title pre-fills the input and, when it matches a preset's localized text, starts
 * that preset selected. Confirm validates the trimmed text and passes it to the listener only on
 * success; closing is left to dismissDialog, except for cancel.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class TaskTitleDialog implements View.OnClickListener, View.OnTouchListener {
    /**
     * Order matters: indexOfTitle returns a position in this array, and the adapter shows entries
     * in this order, three per row, so the twelve entries make four rows.
     */
    private static final int[] TITLE_RES_IDS = {
            R.string.work,
            R.string.meeting,
            R.string.have_rest,
            R.string.get_up,
            R.string.drink_water,
            R.string.match,
            R.string.eat,
            R.string.meet_people,
            R.string.take_exercise,
            R.string.go_out,
            R.string.date,
            R.string.other
    };
    private Context context;
    private Dialog dialog;
    private View rootView;
    private final EditText inputView;
    private OnTitleConfirmListener listener;

    public TaskTitleDialog(Context context, String title) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_task_title, null);
        DisplayMetrics dm = cn.qqtheme.framework.util.c.a(context);
        int screenWidthPx = dm.widthPixels;
        // Minimum width is 80% of dm.widthPixels, truncated to int; 1080 gives 864.
        rootView.findViewById(R.id.ll_root).setMinimumWidth((int) (screenWidthPx * 0.8f));
        dialog = new Dialog(this.context, R.style.style_dialog_task_title);
        dialog.setContentView(rootView);

        rootView.findViewById(R.id.tv_confirm).setOnTouchListener(this);
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnTouchListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        inputView = (EditText) rootView.findViewById(R.id.et_title);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        if (!TextUtils.isEmpty(title)){
            inputView.setText(title);
            inputView.setSelection(title.length());
        }
        // A -1 from indexOfTitle for an unknown title means no preset starts highlighted.
        TitleAdapter adapter = new TitleAdapter(this.context, TITLE_RES_IDS, indexOfTitle(title));
        adapter.setListener(new OnTitleClickListener() {
            @Override
            public void onTitleClick(String title) {
                // The input is what confirm reads; the grid's selected index is never read back.
                inputView.setText(title);
                inputView.setSelection(title.length());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Compares against strings resolved in the current locale, so a title stored in another
     * language finds no match; null never equals a string, so a null title also returns -1.
     */
    private int indexOfTitle(String title){
        for (int i = 0; i < TITLE_RES_IDS.length; i++) {
            if (context.getString(TITLE_RES_IDS[i]).equals(title)){
                return i;
            }
        }
        return -1;
    }

    public void showDialog(){
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }

    public void setListener(OnTitleConfirmListener listener) {
        this.listener = listener;
    }

    public void dismissDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_confirm:
                String title = inputView.getText().toString().trim();
                // Each failing branch overwrites this, so the call below never receives 0.
                int textId = 0;
                if (TextUtils.isEmpty(title)) {
                    textId = R.string.title_cant_null;
                } else if (ValidateUtils.hasIllegalCharsOrSpaces(title)) {
                    textId = R.string.filterStr;
                } else if (title.length() > 12){
                    textId = R.string.title_length_lg;
                } else {
                    if (listener != null) {
                        listener.onConfirm(title);
                    }
                    // Returning skips the message call below, and the dialog stays open until the
                    // caller dismisses it.
                    return;
                }
                com.blankj.utilcode.util.g.a(textId);
                break;

            case R.id.tv_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5F);
                break;

            case MotionEvent.ACTION_UP:
                v.setAlpha(1.0F);
                break;
        }
        return false;
    }

    /**
     * Inner adapter that holds the grid's single highlighted index, -1 for none.
     */
    private class TitleAdapter extends RecyclerView.Adapter{
        private OnTitleClickListener listener;
        private Context context;
        private int[] titleResIds;
        private int selectedIndex;

        public TitleAdapter(Context context, int[] titleResIds, int selectedIndex) {
            this.context = context;
            this.titleResIds = titleResIds;
            // Out-of-range indexes, including -1 from indexOfTitle, collapse to -1 so no cell
            // matches.
            if (selectedIndex < 0 || selectedIndex >= titleResIds.length) {
                this.selectedIndex = -1;
            } else {
                this.selectedIndex = selectedIndex;
            }
        }

        @Override
        public int getItemCount() {
            return titleResIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTitleViewHolder((TitleViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTitleViewHolder(parent, viewType);
        }

        public TitleViewHolder createTitleViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_title, parent, false);
            return new TitleViewHolder(itemView);
        }

        public void bindTitleViewHolder(TitleViewHolder holder, final int position) {
            final String title = context.getString(titleResIds[position]);
            holder.titleView.setText(title);
            // Only the cell at selectedIndex is marked selected, so at most one is highlighted.
            holder.titleView.setSelected(selectedIndex == position);
            holder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onTitleClick(title);
                    // Uses the bound position captured in the closure; notifyDataSetChanged then
                    // rebinds every cell so the old highlight clears.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Static because it keeps no reference to the dialog; it only caches the cell's text view.
     */
    private static final class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnTitleConfirmListener{
        void onConfirm(String title);
    }

    public interface OnTitleClickListener{
        void onTitleClick(String title);
    }
}
