/*
 * Shows the user's reminder and alarm tasks in two tabs that share one RecyclerView and one
 * adapter. On each resume both cached lists are cleared and the SDK is queried; the reply is
 * parsed into both lists, reminders are sorted by settime, and the list for the current tab
 * (taskType 21 for reminders, 22 for alarms) is handed to the adapter. Tab clicks change taskType,
 * swap the adapter data and post a message to TaskHandler, which restyles the tabs.
 * Pull-to-refresh queries again and starts a 10-second timer that hides the spinner if the current
 * list is still empty. onDestroy cancels that timer, clears pending messages and unregisters the
 * request callbacks.
 */
package com.rallarix.robotrs20.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.gyf.barlibrary.d;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.entity.Reminder;
import com.rallarix.robot.entity.Task;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.TaskAdapter;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 任务界面
 */
public class NewTaskActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, TaskAdapter.TaskListener {

    /**
     * Created in initViews; carries tab restyling and the spinner-hiding message that the refresh
     * timer sends from its background thread.
     */
    private Handler handler;
    private TextView titleView;
    private ImageView reminderIcon, alarmIcon;
    private TextView reminderTextView, alarmTextView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TaskAdapter taskAdapter;

    /**
     * Both lists are created in initViews, cleared in onResume and filled by each query reply;
     * onClick shows one of them when the tab changes.
     */
    private List<Task> reminderTasks, alarmTasks;

    /**
     * 21 means the reminder tab and 22 the alarm tab; starting at 21 matches the
     * setTabSelected(false) call in initViews.
     */
    private int taskType = 21;//用于标识当前页面的位置
    /**
     * Each refresh creates a new Timer; only the latest one is held here, so onDestroy cancels
     * only that one.
     */
    private Timer refreshTimer;

    /**
     * Held only so onDestroy can unregister them; each new query or delete replaces the previous
     * callback object.
     */
    private RequestCallback queryCallback;//查询任务
    private RequestCallback deleteCallback;//删除任务

    /**
     * tab下的选择状态
     *
     * @param selected true为闹钟，false为提醒
     */
    private void setTabSelected(boolean selected) {
        // true highlights the alarm tab (pressed icon and text colour) and dims the reminder tab;
        // false does the reverse; the title follows the selected tab.
        if (selected) {
            alarmIcon.setBackgroundResource(R.drawable.nz_press);
            alarmTextView.setTextColor(getResources().getColor(R.color.task_icon_text_press));
            reminderIcon.setBackgroundResource(R.drawable.tx);
            reminderTextView.setTextColor(getResources().getColor(R.color.task_icon_text));
            titleView.setText(R.string.alarm);
        } else {
            alarmIcon.setBackgroundResource(R.drawable.nz);
            alarmTextView.setTextColor(getResources().getColor(R.color.task_icon_text));
            reminderIcon.setBackgroundResource(R.drawable.tx_press);
            reminderTextView.setTextColor(getResources().getColor(R.color.task_icon_text_press));
            titleView.setText(R.string.remind);
        }
    }

    @Override
    public void onRefresh() {
        // The query may answer at any time; the timer below is a fallback that stops the spinner
        // if nothing has filled the current tab's list within 10 000 ms.
        queryTasks();//每次刷新需要再次查询
        refreshTimer = new Timer();
        // TimerTask runs on the timer's own thread, so it cannot touch views; it only sends a
        // message, and the handler runs it on the thread that created it in initViews.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<Task> tasks = new ArrayList<>();
                if (taskType == 21) {
                    tasks = reminderTasks;
                } else if (taskType == 22) {
                    tasks = alarmTasks;
                }
                // A non-empty list means a reply already arrived and showTasks already hid the
                // spinner, so only the empty case needs handling here.
                if (tasks.size() == 0 && refreshLayout.isRefreshing()) {
                    handler.sendEmptyMessage(TaskHandler.HIDE_REFRESH_LAYOUT);
                }
            }
        }, 10000);
    }

    /**
     * Sorts ascending by settime read as a number: "300" and "1200" give 300 < 1200, so "300"
     * comes first, where comparing the strings would put "1200" first. A settime that is not a
     * number makes Long.parseLong throw NumberFormatException.
     */
    private void sortByTime(List<Task> tasks) {
        Collections.sort(tasks, new Comparator<Task>() {

            @Override
            public int compare(Task o1, Task o2) {
                String s1 = o1.getSettime();
                String s2 = o2.getSettime();
                long time1 = Long.parseLong(s1);
                long time2 = Long.parseLong(s2);
                // Returns -1, 0 or 1 instead of subtracting the two longs, which could overflow
                // when cast to int.
                return time1 > time2 ? 1 : (time1 == time2 ? 0 : -1);
            }
        });
    }

    /**
     * Replaces the adapter's data and stops the spinner; the query failure path calls it with
     * null.
     */
    private void showTasks(List<Task> tasks) {
        taskAdapter.setNewData(tasks);
        hideRefreshing();
    }

    private void bindViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_add).setOnClickListener(this);
        reminderIcon = (ImageView) findViewById(R.id.iv_reminder);
        alarmIcon = (ImageView) findViewById(R.id.iv_alarm);
        findViewById(R.id.rl_reminder).setOnClickListener(this);
        findViewById(R.id.rl_alarm).setOnClickListener(this);
        alarmTextView = (TextView) findViewById(R.id.tv_alarm);
        reminderTextView = (TextView) findViewById(R.id.tv_reminder);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        taskAdapter = new TaskAdapter();
        recyclerView.setAdapter(taskAdapter);
        // Reserves page_indicator_margin pixels below each row and paints that gap in the bg_task
        // colour.
        ListSpacingDecoration spacingDecoration = new ListSpacingDecoration(getResources(), R.color.bg_task, R.dimen.page_indicator_margin, LinearLayout.VERTICAL);
        recyclerView.addItemDecoration(spacingDecoration);

        taskAdapter.setListener(this);
        taskAdapter.setEmptyView(R.layout.view_task_empty, refreshLayout);
    }

    /**
     * The null check covers calls that come before bindViews has set refreshLayout.
     */
    private void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void queryTasks() {
        // A new callback object is made on every query; the field keeps only the newest one for
        // unregistering in onDestroy.
        queryCallback = new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                showTasks(null);
            }

            @Override
            public void onResponse(Object response) {
                // Both lists are cleared before parsing so that repeated replies (resume plus
                // refresh) do not add duplicate entries.
                reminderTasks.clear();
                alarmTasks.clear();
                try {
                    // One reply fills both lists; only reminders are sorted here, and alarms keep
                    // the order the parser gives them.
                    ValidateUtils.parseTaskJson(response.toString(), reminderTasks, alarmTasks);
                    sortByTime(reminderTasks);
                    // Only the current tab's list is shown; the other one is shown when the user
                    // switches tab in onClick.
                    if (taskType == 21) {
                        showTasks(reminderTasks);
                    } else if (taskType == 22) {
                        showTasks(alarmTasks);
                    }
                } catch (JSONException e) {
                    // On a parse error showTasks is not called, so the spinner stays until the
                    // refresh timer or the user stops it.
                    e.printStackTrace();
                }
            }
        };
        SDKHelper.getInstance().queryAlarmAndReminder(queryCallback);
    }

    /**
     * Opens the settings screen for the current tab without a task extra, unlike onItemClick,
     * which passes the tapped task.
     */
    private void startAddTask() {
        Intent intent = new Intent();
        if (taskType == 22) {
            intent.setClass(this, AlarmSettingActivity.class);
        } else if (taskType == 21) {
            intent.setClass(this, ReminderSettingActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_new_task;
    }

    @Override
    public void onDelete(Task task) {
        // On failure a delete-failed message is shown; on success only a log line is written and
        // the list is not queried again here.
        deleteCallback = new RequestCallback() {
            @Override
            public void onFail(int code, String msg) {
                g.a(R.string.delete_fail);
            }

            @Override
            public void onResponse(Object response) {
                LogUtils.b("delete task");
            }
        };
        SDKHelper.getInstance().removeTask(task.getId(), deleteCallback);
    }

    @Override
    public void onItemClick(Task task) {
        Intent intent = new Intent();
        // The screen is chosen by the task's runtime class, and the task goes in under the "alarm"
        // or "reminder" key that matches.
        if (task instanceof Alarm) {
            intent.putExtra("alarm", task);
            intent.setClass(this, AlarmSettingActivity.class);
        } else if (task instanceof Reminder) {
            intent.putExtra("reminder", task);
            intent.setClass(this, ReminderSettingActivity.class);
        }
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The handler and both lists must exist before bindViews and before any query reply
        // arrives; the reminder tab is selected to match taskType's initial value 21.
        handler = new TaskHandler(this);
        reminderTasks = new ArrayList<>();
        alarmTasks = new ArrayList<>();
        bindViews();
        setTabSelected(false);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        // data stays null for back and add, so showTasks runs only when a tab is chosen.
        List<Task> data = null;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                startAddTask();
                break;
            case R.id.rl_reminder:
                taskType = 21;
                data = reminderTasks;
                // Tab styling is posted through the handler rather than called directly, so it
                // runs after this click has been handled.
                handler.sendEmptyMessage(TaskHandler.REMINDER_TASK);
                break;
            case R.id.rl_alarm:
                taskType = 22;
                data = alarmTasks;
                handler.sendEmptyMessage(TaskHandler.ALARM_TASK);
                break;
            default:
                break;
        }
        if (data != null) {
            showTasks(data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    protected void onResume() {
        // Clearing and querying again on every resume reloads any changes made in the alarm or
        // reminder settings screens; the null checks cover a resume before initViews has created
        // the lists.
        if (reminderTasks != null) {
            reminderTasks.clear();
        }
        if (alarmTasks != null) {
            alarmTasks.clear();
        }
        queryTasks();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so its pending task cannot post later, and queued handler
        // messages are dropped so none reach the finished activity.
        super.onDestroy();
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        handler.removeCallbacksAndMessages(null);//所有信息置空
        SDKHelper.getInstance().unregisterCallback(queryCallback);
        SDKHelper.getInstance().unregisterCallback(deleteCallback);
    }

    @Override
    public void initStatusBar() {
        d.a(this) //
                .a(false) //
                .b(true) //
                .a(R.color.status_bar_blue) //
                .a();
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * destroyed activity in memory.
     */
    private static final class TaskHandler extends Handler {
        //定时刷新
        static final int HIDE_REFRESH_LAYOUT = 12;
        //闹钟点击
        private static final int ALARM_TASK = 11;
        //提醒点击
        private static final int REMINDER_TASK = 10;
        private WeakReference<NewTaskActivity> activityRef;

        TaskHandler(NewTaskActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message if the activity has already been garbage-collected.
            if ((activityRef == null) || (activityRef.get() == null)) {
                return;
            }
            switch (msg.what) {
                case REMINDER_TASK:
                    activityRef.get().setTabSelected(false);
                    break;
                case ALARM_TASK:
                    activityRef.get().setTabSelected(true);
                    break;
                case HIDE_REFRESH_LAYOUT:
                    activityRef.get().hideRefreshing();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Leaves a gap of spacing pixels after each item (to the right when horizontal, below
     * otherwise) and paints it with a solid colour drawable.
     */
    private class ListSpacingDecoration extends RecyclerView.ItemDecoration {
        private final Drawable divider;
        private final int spacing;
        private final int orientation;

        ListSpacingDecoration(Resources resources, @ColorRes int colorId, @DimenRes int sizeId, int orientation) {
            divider = new ColorDrawable(resources.getColor(colorId));
            spacing = resources.getDimensionPixelSize(sizeId);
            this.orientation = orientation;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayout.HORIZONTAL) {
                outRect.set(0, 0, spacing, 0);
            } else {
                outRect.set(0, 0, 0, spacing);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (orientation == LinearLayout.HORIZONTAL) {
                final int top = parent.getPaddingTop();
                final int bottom = parent.getHeight() - parent.getPaddingBottom();
                final int childCount = parent.getChildCount();

                // Stops at childCount - 1, so no strip is painted after the last visible child: 3
                // children give 2 painted strips, while all 3 still get the offset.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The strip starts after the child's right margin and is spacing pixels wide,
                    // so it fills the gap that getItemOffsets reserved.
                    final int left = child.getRight() + params.rightMargin;
                    final int right = left + spacing;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            } else {
                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();
                final int childCount = parent.getChildCount();

                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Same as the horizontal case, but measured from the child's bottom edge and
                    // bottom margin.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + spacing;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        }
    }
}
