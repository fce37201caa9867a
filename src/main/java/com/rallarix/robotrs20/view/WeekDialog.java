/*
 * Edits which weekdays are chosen by converting between a comma-separated day string and seven
 * booleans. The constructor parses the incoming string into a list that the adapter then toggles
 * in place. Confirm converts that same list back to a string for the listener. Confirm does not
 * close the dialog, and cancel closes it without resetting the list, so reopening the same
 * instance shows the last toggles.
 */
package com.rallarix.robotrs20.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class WeekDialog implements View.OnClickListener, View.OnTouchListener{
    /**
     * Index i holds day i + 1, Monday first, matching the 1-based numbers in the day string.
     */
    static final int[] WEEK_NAME_RES_IDS = {
            R.string.monday1,
            R.string.tuesday1,
            R.string.wednesday1,
            R.string.thursday1,
            R.string.friday1,
            R.string.saturday1,
            R.string.sunday1
    };

    private Context context;
    private Dialog dialog;
    private View rootView;
    /**
     * Holds the list produced by parseWeekList; the adapter mutates it and confirm reads it.
     */
    private final WeekAdapter adapter;

    private OnWeekSelectListener listener;

    public WeekDialog(Context context, String selectedDays, OnWeekSelectListener listener) {
        this.context = context;
        this.listener = listener;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_choose_week, null);
        dialog = new Dialog(this.context, R.style.style_dialog_task_title);
        dialog.setContentView(rootView);

        rootView.findViewById(R.id.tv_confirm).setOnTouchListener(this);
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnTouchListener(this);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        adapter = new WeekAdapter(this.context, WEEK_NAME_RES_IDS, parseWeekList(selectedDays));
        recyclerView.setAdapter(adapter);

    }

    // Selected days are written as "1,3,5", 1 being Monday.
    private String boolsToWeekString(List<Boolean> selection){
        // Trace: the flags true,false,true,false,true,false,false build "1,3,5," and the trailing
        // comma is cut below; no set flags give an empty string.
        String weekString = "";
        // Reads exactly seven entries, so the list must hold at least seven.
        for (int i = 0; i < 7; i++) {
            if (selection.get(i).booleanValue()){
                weekString += (i + 1) + ",";
            }
        }

        if (!TextUtils.isEmpty(weekString)) {
            weekString = weekString.substring(0, weekString.length() - 1);
        }

        return weekString;
    }

    /**
     * Matches entries by exact text, so " 3" or "03" do not count as day 3.
     */
    private boolean containsDay(String[] days, int day){
        if (days == null || days.length == 0){
            return false;
        }

        for (int i = 0; i < days.length; i++) {
            if (days[i].equals(day + "")){
                return true;
            }
        }

        return false;
    }

    /**
     * Always returns seven flags, with index 0 for Monday. "2,7" sets indexes 1 and 6, numbers
     * outside 1 to 7 are ignored, and a null or empty string gives all false.
     */
    public List<Boolean> parseWeekList(String weekString){
        List<Boolean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(weekString)){
            // String.split drops trailing empty strings, so "," yields an empty array and falls to
            // the all-false branch below.
            String[] selectedDays = weekString.split(",");
            if (selectedDays != null && selectedDays.length != 0){
                // Loops over day numbers 1 to 7 and stores each at index i - 1, which equals the
                // list's current size, so the adds append in order.
                for (int i = 1; i < 8; i++) {
                    if (containsDay(selectedDays, i)){
                        list.add(i - 1, true);
                    } else {
                        list.add(i - 1, false);
                    }
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    list.add(i, false);
                }
            }
        } else {
            for (int i = 0; i < 7; i++) {
                list.add(i, false);
            }
        }

        return list;
    }

    public void showDialog(){
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }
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
                if (listener != null){
                    // Sends the current toggles, for example "1,3,5", or "" when none are chosen;
                    // closing is left to dismissDialog.
                    listener.onWeekSelected(boolsToWeekString(adapter.getSelectedDays()));
                }
                break;

            case R.id.tv_cancel:
                dialog.dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Half opacity while pressed and full on release; returning false lets the click still
        // fire.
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

    private class WeekAdapter extends RecyclerView.Adapter{
        private Context context;
        private int[] weekResIds;
        /**
         * This is the same list object the dialog passed in, so toggles made here are what confirm
         * reads.
         */
        private List<Boolean> selectedDays;

        public WeekAdapter(Context context, int[] weekResIds, List<Boolean> selectedDays) {
            this.context = context;
            this.weekResIds = weekResIds;
            this.selectedDays = selectedDays;
        }

        @Override
        public int getItemCount() {
            return weekResIds.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindWeekViewHolder((WeekViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createWeekViewHolder(parent, viewType);
        }

        public WeekViewHolder createWeekViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_choose_week, parent, false);
            return new WeekViewHolder(itemView);
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<Boolean> getSelectedDays() {
            return selectedDays;
        }

        public void bindWeekViewHolder(WeekViewHolder holder, final int position) {
            String week = context.getString(weekResIds[position]);
            holder.weekTextView.setText(week);
            if (selectedDays.get(position)){
                holder.weekTextView.setSelected(true);
            } else {
                holder.weekTextView.setSelected(false);
            }
            // Selected days show the check icon; other rows drop it from the layout with GONE.
            holder.checkIcon.setVisibility(selectedDays.get(position) ? View.VISIBLE : View.GONE);
            holder.weekLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole row toggles its flag; rebinding all rows then refreshes the text
                    // state and the icon.
                    selectedDays.set(position, !selectedDays.get(position));
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Static holder that caches the row's label, check icon and tappable layout.
     */
    private static final class WeekViewHolder extends RecyclerView.ViewHolder {
        private TextView weekTextView;
        private ImageView checkIcon;
        private RelativeLayout weekLayout;

        public WeekViewHolder(View itemView) {
            super(itemView);
            weekTextView = (TextView) itemView.findViewById(R.id.tv_week);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            weekLayout = (RelativeLayout) itemView.findViewById(R.id.rl);
        }
    }

    public interface OnWeekSelectListener{
        void onWeekSelected(String weekString);
    }
}
