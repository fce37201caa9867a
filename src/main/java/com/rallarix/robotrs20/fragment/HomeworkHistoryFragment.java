/*
 * Shows a robot's homework history as a month calendar with colored day marks, and below it one
 * swipeable page for each homework of the selected day. Selecting a date updates the month heading
 * and fetches that day's homework through SDKHelper. When the selection was not a click, it also
 * fetches the month's per-day states. Callbacks still awaiting an answer are kept in dayCallbacks
 * and monthCallbacks, so a newer day request can drop an older one and onDestroy can unregister
 * whatever is outstanding. monthParams and dayParams keep the last queries so onHiddenChanged and
 * onActivityResult can repeat them.
 */
package com.rallarix.robotrs20.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.HomeworkEntity;
import com.rallarix.robot.entity.HomeworkStateEntity;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.view.CircleIndicator;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeworkHistoryFragment extends BaseFragment implements
        CalendarView.OnDateSelectedListener, CalendarView.OnYearChangeListener {
    /**
     * Created by the first non-empty day result and reused after that; each later result replaces
     * its entries and rebuilds its pages.
     */
    private HomeworkDetailPagerAdapter detailAdapter;
    /**
     * Last month query, formatted from homework_month_params; it stays null until a selection that
     * is not a click, so the refresh paths skip the month load until then.
     */
    private String monthParams;
    /**
     * Last day query, rewritten on every date selection.
     */
    private String dayParams;

    @BindView(R.id.calendarView)
    CalendarView mCalendarView;
    @BindView(R.id.tv_time)
    TextView mTimeTv;
    @BindView(R.id.detail_container)
    LinearLayout mContainer;
    @BindView(R.id.circle_indicator)
    CircleIndicator mCircleIndicator;

    /**
     * Robot id sent with every SDK query; it stays 0 when initViews finds no robot with a positive
     * rid.
     */
    private long robotId;
    /**
     * Day callbacks awaiting a response; loadDayHomework empties it before each new request, so
     * after that call it holds a single entry.
     */
    List<RequestCallback> dayCallbacks = new ArrayList<>();
    /**
     * Month callbacks awaiting a response; each one removes itself when it succeeds or fails.
     */
    List<RequestCallback> monthCallbacks = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The @BindView fields are bound only when the base class returned a view; with a null
        // view they stay null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            ButterKnife.bind(this, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homework_history;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The calendar listeners are attached only for a robot with a positive rid, because every
        // query is keyed by that id.
        Robot robot = RobotControlManager.getInstance().getRobot();
        if (robot != null && robot.getRid() > 0) {
            robotId = robot.getRid();
            // 设置Calendar的OnDateSelectListener
            mCalendarView.setOnDateSelectedListener(this);
            // 设置Calendar的OnYearChangeListener
            mCalendarView.setOnYearChangeListener(this);
        } else {
            // Without a positive rid no listener is attached, so selecting dates starts no load.
            g.a(R.string.homework_err_rid_null);
        }
    }

    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        LogUtils.a(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay()
                + "," + isClick);
        // The heading carries only year and month; for 2021-3-14 it formats 2021 and 3 into
        // homework_history_time.
        mTimeTv.setText(String.format(getString(R.string.homework_history_time),
                calendar.getYear(), calendar.getMonth()));
        // A selection that is not a click reloads the month's marks; a click reloads only the day.
        if (!isClick) {
            monthParams = String.format(getString(R.string.homework_month_params),
                    calendar.getYear(), calendar.getMonth());
            loadMonthStates(monthParams);
        }
        // The day query is rebuilt and fetched on every selection, clicked or not.
        dayParams = String.format(getString(R.string.homework_day_params), calendar.getYear(),
                calendar.getMonth(), calendar.getDay());
        loadDayHomework(dayParams);
    }

    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 66 triggers a refresh; each load repeats with its stored parameter and
        // is skipped if that parameter was never set.
        if (resultCode == 66) {
            if (!TextUtils.isEmpty(monthParams)) {
                loadMonthStates(monthParams);
            }
            if (!TextUtils.isEmpty(dayParams)) {
                loadDayHomework(dayParams);
            }
        }
    }

    /**
     * Turns a state entry's yyyy-MM-dd date into a calendar-view day colored by its progress; when
     * parsing fails, the stack trace is printed and the Calendar comes back with no year, month,
     * day or color set.
     */
    private Calendar toCalendar(HomeworkStateEntity stateEntity) {
        String date = stateEntity.getDate();
        Calendar calendar = new Calendar();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date d = format.parse(date);
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(d);
            calendar.setYear(c.get(java.util.Calendar.YEAR));
            // java.util.Calendar counts months from 0 and the calendar view from 1, so 2021-03-14
            // parses to MONTH 2 and is stored as 3.
            calendar.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            calendar.setDay(c.get(java.util.Calendar.DATE));
            calendar.setSchemeColor(getStateColor(stateEntity.getProgress()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Requests one month's per-day states and, on success, passes them to the calendar as marks;
     * the callback is listed after sending so onDestroy can unregister it while it is pending.
     */
    private void loadMonthStates(final String yearAndMonth) {
        RequestCallback callback = new RequestCallback() {
            public void onStatesLoaded(List<HomeworkStateEntity> homeworkStateEntities) {
                LogUtils.a(homeworkStateEntities.toString());
                showMonthStates(yearAndMonth, homeworkStateEntities);
                if (monthCallbacks != null && monthCallbacks.contains(this)) {
                    monthCallbacks.remove(this);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (monthCallbacks != null && monthCallbacks.contains(this)) {
                    monthCallbacks.remove(this);
                }
            }

            @Override
            public void onResponse(Object o) {
                // The SDK returns an untyped object, which is cast to a list of state entries.
                onStatesLoaded((List) o);
            }
        };
        SDKHelper.getInstance().getHomeworkStateByMonth(robotId, yearAndMonth,
                callback);
        monthCallbacks.add(callback);
    }

    private void showMonthStates(String yearAndMonth,
                                 List<HomeworkStateEntity> homeworkStateEntities) {
        setSchemeDates(homeworkStateEntities);
    }

    /**
     * Builds one marked day per state entry and passes the whole list to the calendar view in one
     * call; an empty list passes no marks.
     */
    private void setSchemeDates(List<HomeworkStateEntity> homeworkStateEntities) {
        List<Calendar> schemes = new ArrayList<>();
        for(HomeworkStateEntity e : homeworkStateEntities) {
            schemes.add(toCalendar(e));
        }
        mCalendarView.setSchemeDate(schemes);
    }


    /**
     * Maps progress to a mark color: 2 gives green, 1 orange, and any other value, such as 0 or
     * -1, red.
     */
    private int getStateColor(int state) {
        if (state == 2) {
            return getResources().getColor(R.color.homework_list_item_state_text_green);
        } else if (state == 1) {
            return getResources().getColor(R.color.homework_list_item_state_text_orange);
        } else {
            return getResources().getColor(R.color.homework_list_item_state_text_red);
        }
    }

    /**
     * Fetches one day's homework and rebuilds the detail area from the answer.
     */
    private void loadDayHomework(final String dayParams) {
        // A request for a day picked earlier and not yet answered is dropped, so only the day
        // picked last fills the container.
        for (RequestCallback pending : dayCallbacks) {
            SDKHelper.getInstance().unregisterCallback(pending);
        }
        dayCallbacks.clear();
        RequestCallback callback = new RequestCallback() {
            public void onHomeworkLoaded(List<HomeworkEntity> entities) {
                // The response removes itself; loadDayHomework has already dropped any request
                // sent before it.
                if (dayCallbacks != null && dayCallbacks.contains(this)) {
                    dayCallbacks.remove(this);
                }
                // A response can arrive after unbind() has cleared the bound fields; with
                // mContainer null nothing is drawn.
                if (mContainer == null) {
                    return;
                }
                mContainer.removeAllViews();
                // Without an attached activity nothing can be inflated, so the container is left
                // empty.
                if (getActivity() == null) {
                    return;
                }
                // A null or empty list shows the empty layout and hides the page dots.
                if (entities == null || entities.size() == 0) {
                    View emptyView = LayoutInflater.from(getActivity()).
                            inflate(R.layout.homework_viewpager_empty, null);
                    mContainer.addView(emptyView);
                    mCircleIndicator.setVisibility(View.GONE);
                } else {
                    // A new ViewPager is made for each result while the adapter is kept;
                    // setEntities rebuilds its pages before the pager is attached.
                    ViewPager viewPager = new ViewPager(getActivity());
                    if (detailAdapter == null) {
                        detailAdapter = new HomeworkDetailPagerAdapter(entities);
                    } else {
                        detailAdapter.setEntities(entities);
                        detailAdapter.notifyDataSetChanged();
                    }
                    viewPager.setAdapter(detailAdapter);
                    mContainer.addView(viewPager);
                    // Dots are shown only with two or more pages; all three configure arguments
                    // are 5 dp converted to pixels.
                    if (detailAdapter.getCount() > 1) {
                        mCircleIndicator.configure(mCircleIndicator.dpToPx(5.0F),
                                mCircleIndicator.dpToPx(5.0F), mCircleIndicator.dpToPx(5.0F));
                        mCircleIndicator.setViewPager(viewPager);
                        mCircleIndicator.setVisibility(View.VISIBLE);
                    } else {
                        mCircleIndicator.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (dayCallbacks != null && dayCallbacks.contains(this)) {
                    dayCallbacks.remove(this);
                }
                // A failure shows the empty page in place of any earlier result.
                if (mContainer != null && getActivity() != null) {
                    mContainer.removeAllViews();
                    View emptyView = LayoutInflater.from(getActivity()).
                            inflate(R.layout.homework_viewpager_empty, null);
                    mContainer.addView(emptyView);
                    mCircleIndicator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Object o) {
                // Casts the untyped response to a homework list for onHomeworkLoaded.
                onHomeworkLoaded((List) o);
            }
        };
        SDKHelper.getInstance().getHomeworkDetailByDate(robotId, dayParams,
                callback);
        dayCallbacks.add(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters every day and month callback still listed, that is, each request that has
        // not yet answered.
        if (dayCallbacks != null && dayCallbacks.size() != 0) {
            for (RequestCallback callback : dayCallbacks) {
                SDKHelper.getInstance().unregisterCallback(callback);
            }
        }
        if (monthCallbacks != null && monthCallbacks.size() != 0) {
            for (RequestCallback callback : monthCallbacks) {
                SDKHelper.getInstance().unregisterCallback(callback);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view repeats the last month and day queries, each only if it has been
        // set before.
        if (!hidden) {
            if (!TextUtils.isEmpty(monthParams)) {
                loadMonthStates(monthParams);
            }
            if (!TextUtils.isEmpty(dayParams)) {
                loadDayHomework(dayParams);
            }
        }
    }

    /**
     * Pager adapter that builds one page view per homework entry in advance and serves those views
     * by position. instantiateItem adds the stored view to the container and destroyItem removes
     * it, so swiping reuses views instead of inflating new ones.
     */
    private class HomeworkDetailPagerAdapter extends PagerAdapter {
        List<View> pageViews;
        List<HomeworkEntity> entities;

        HomeworkDetailPagerAdapter(List<HomeworkEntity> entities) {
            this.entities = entities;
            buildViews();
        }

        /**
         * Refills the page list from entities, keeping the same list object; inflation and
         * getString need the fragment to be attached to an activity.
         */
        private void buildViews() {
            if (pageViews == null) {
                pageViews = new ArrayList<>();
            } else {
                pageViews.clear();
            }
            for (HomeworkEntity entity : entities) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.adapter_vp_homework_detail, null);
                TextView tvDate = view.findViewById(R.id.tv_detail_date);
                TextView tvTimeRange = view.findViewById(R.id.tv_detail_time_range);
                TextView tvTitle = view.findViewById(R.id.tv_detail_title);
                TextView tvContent = view.findViewById(R.id.tv_detail_content);
                ImageView stateStamp = view.findViewById(R.id.tv_detail_state);
                long startTime = entity.getStarttime();
                java.util.Calendar start = java.util.Calendar.getInstance();
                start.setTimeInMillis(startTime);
                // The date line shows the month and day of the start time in the default time
                // zone; a March start reads MONTH 2, so 3 is shown.
                tvDate.setText(String.format(getString(R.string.homework_date_params),
                        start.get(java.util.Calendar.MONTH) + 1,
                        start.get(java.util.Calendar.DATE)));
                long endTime = entity.getEndtime();
                java.util.Calendar end = java.util.Calendar.getInstance();
                end.setTimeInMillis(endTime);
                // The range uses the 24-hour hour and minute of start and end; a homework from
                // 14:05 to 15:30 passes 14, 5, 15 and 30.
                tvTimeRange.setText(String.format(getString(R.string.homework_time_range),
                        start.get(java.util.Calendar.HOUR_OF_DAY),
                        start.get(java.util.Calendar.MINUTE),
                        end.get(java.util.Calendar.HOUR_OF_DAY),
                        end.get(java.util.Calendar.MINUTE)));
                tvTitle.setText(entity.getTitle());
                tvContent.setText(entity.getContent());
                int state = entity.getProgress();
                // An unreceived homework gets the unreceived stamp whatever its progress;
                // otherwise progress 2 picks finish, 1 picks process and any other value picks
                // unfinished.
                if (!entity.getReceive()) {
                    stateStamp.setImageResource(R.drawable.homework_stamp_unreceived);
                } else if (state == 2) {
                    stateStamp.setImageResource(R.drawable.homework_stamp_finish);
                } else if (state == 1) {
                    stateStamp.setImageResource(R.drawable.homework_stamp_process);
                } else {
                    stateStamp.setImageResource(R.drawable.homework_stamp_unfinished);
                }
                pageViews.add(view);
            }
        }

        /**
         * Replaces the entries and rebuilds every page; the caller must still call
         * notifyDataSetChanged.
         */
        public void setEntities(List<HomeworkEntity> entities) {
            this.entities = entities;
            buildViews();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                                @NonNull Object object) {
            // Removes the stored view for this position, the same view that instantiateItem
            // returned as the key.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key is its own view, so the check is an identity comparison.
            return view == object;
        }
    }
}
