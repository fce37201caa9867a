/*
 * Lets the user tick days of the week and hands the choice back as a comma-separated list of day
 * numbers. The incoming choosed_week extra is parsed into seven flags, index 0 for Monday through
 * index 6 for Sunday. A ListView shows them, and its rows toggle those flags in place. Leaving by
 * the back button or the tv_back view builds the result string from the flags and returns it in
 * the choosed_week_result extra.
 */
package com.rallarix.robotrs20.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseWeekActivity extends SimpleBaseActivity implements View.OnClickListener {
    private ListView weekListView;
    /**
     * Seven day labels in Monday-first order, indexed the same way as weekChecked.
     */
    private List<String> weekNames;
    /**
     * One flag per day, filled by setSelectedWeeks, flipped by row clicks and read by
     * buildResultString on exit.
     */
    private List<Boolean> weekChecked;

    private void initWeekNames() {
        weekNames = new ArrayList<String>();
        weekNames.add(getString(R.string.monday));
        weekNames.add(getString(R.string.tuesday));
        weekNames.add(getString(R.string.wednesday));
        weekNames.add(getString(R.string.thursday));
        weekNames.add(getString(R.string.friday));
        weekNames.add(getString(R.string.saturday));
        weekNames.add(getString(R.string.sunday));
    }

    /**
     * 解析
     *
     * @param data 例如"1,2,3,4"
     */
    public void setSelectedWeeks(String data) {
        // Always yields exactly seven entries. For "1,3" the loop checks 1 to 7 and gives true,
        // false, true, false, false, false, false.
        weekChecked = new ArrayList<Boolean>();

        if (!TextUtils.isEmpty(data)) {
            String[] days = data.split(",");
            // A string of only commas such as ",," splits to an empty array and lands here,
            // leaving all seven days unchecked.
            if (days == null || days.length == 0) {
                for (int i = 0; i < 7; i++) {
                    weekChecked.add(i, false);
                }
                return;
            } else {
                for (int i = 1; i < 8; i++) {
                    if (containsWeek(days, i)) {
                        weekChecked.add(i - 1, true);
                    } else {
                        weekChecked.add(i - 1, false);
                    }
                }
            }
        } else {
            for (int i = 0; i < 7; i++) {
                weekChecked.add(i, false);
            }
        }
    }

    private boolean containsWeek(String[] weeks, int week) {
        if (weeks == null || weeks.length == 0) {
            return false;
        }
        for (int i = 0; i < weeks.length; i++) {
            // Matching is by exact text, so " 2" or "02" does not select Tuesday, and numbers
            // outside 1 to 7 are ignored.
            if (weeks[i].equals("" + week)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        back();
    }

    public void back() {
        Intent intent = new Intent();
        intent.putExtra("choosed_week_result", buildResultString());
        // Every exit returns RESULT_CANCELED; the chosen days travel only in the extra.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * 构建结果string
     *
     * @return
     */
    private String buildResultString() {
        String result = "";
        // Builds the list in day order: flags for Monday and Wednesday give "1,3,", and the
        // trailing comma is then cut to leave "1,3". With no day checked the result is an empty
        // string.
        for (int i = 0; i < 7; i++) {
            if (weekChecked.get(i)) {
                result += (i + 1) + ",";
            }
        }
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_week);
        weekListView = findViewById(R.id.lv);
        String choosedWeek = getIntent().getStringExtra("choosed_week");
        // Names are built before the flags are parsed and the adapter attached, since getView
        // reads both lists.
        initWeekNames();
        setSelectedWeeks(choosedWeek);
        WeekAdapter adapter = new WeekAdapter();
        weekListView.setAdapter(adapter);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    private class WeekAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return weekChecked.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(ChooseWeekActivity.this).inflate(R.layout.item_choose_week, null);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.iv);
                holder.name = view.findViewById(R.id.tv);
                holder.container = view.findViewById(R.id.rl);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.name.setText(weekNames.get(position));
            holder.icon.setBackground(weekChecked.get(position) ? getResources().getDrawable(R.mipmap.g) : getResources().getDrawable(R.drawable.shape_cb_bg));
            // The listener is replaced on every bind, so a recycled row toggles the flag of the
            // position it now shows. The icon is updated directly instead of refreshing the whole
            // list.
            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    weekChecked.set(position, !weekChecked.get(position));
                    ImageView iv = v.findViewById(R.id.iv);
                    iv.setBackground(weekChecked.get(position) ? getResources().getDrawable(R.mipmap.g) : getResources().getDrawable(R.drawable.shape_cb_bg));
                }
            });

            return view;
        }
    }

    class ViewHolder {
        private RelativeLayout container;
        private ImageView icon;
        private TextView name;
    }
}
