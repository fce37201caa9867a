/*
 * Shows a list of tasks as either alarm rows or reminder rows. Alarm rows show the time, title and
 * a week-day strip; reminder rows show the date, time, title and content. The row type for the
 * whole list comes from the first task, and onCreateDefViewHolder uses it to pick the holder class
 * and layout. bindItem then casts each task to the matching entity and formats its times into
 * zero-padded text. A tap on delete reports the task to the TaskListener and then removes its row
 * from the adapter's data, while a tap on the row only reports it.
 */
package com.rallarix.robotrs20.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallarix.robot.entity.Alarm;
import com.rallarix.robot.entity.Reminder;
import com.rallarix.robot.entity.Task;
import com.rallarix.robotrs20.view.WeekChooseLinearlayout;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class TaskAdapter extends BaseQuickAdapter<Task, BaseViewHolder> {
    
    private TaskListener listener;


    /**
     * Starts with no data; rows arrive later through BaseQuickAdapter's data methods.
     */
    public TaskAdapter() {
        super(null);

    }


    @Override
    protected void convert(BaseViewHolder helper, Task item) {
        bindItem(helper, item);
    }

    // 66: reminder items, 67: alarm items
    @Override
    protected int getDefItemViewType(int position) {
        // Every position gets the type of the first task, and bindItem casts every task to that
        // kind, so all tasks must be of the same kind. An empty list, or a first task that is
        // neither kind, falls back to the default type.
        List<Task> tasks = getData();
        if (tasks.size() == 0) {
        } else if (tasks.get(0) instanceof Reminder) {
            return 66;
        } else if (tasks.get(0) instanceof Alarm) {
            return 67;
        }
        return super.getDefItemViewType(position);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        // Any other type gets the library's default holder, which bindItem leaves blank because it
        // matches neither branch.
        if (viewType == 67) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_new_alarm, parent, false);
            viewHolder = new AlarmViewHolder(view);
        } else if (viewType == 66) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_new_reminder, parent, false);
            viewHolder = new ReminderViewHolder(view);
        } else {
            viewHolder = super.onCreateDefViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    /**
     * 数据绑定
     */
    @SuppressLint("SetTextI18n")
    protected void bindItem(BaseViewHolder holder, final Task item) {
        if (holder instanceof AlarmViewHolder) {
            // Starts at the current time, so a settime that fails to parse shows the current hour
            // and minute.
            Calendar cal = Calendar.getInstance();
            final Alarm alarm = (Alarm) item;
            AlarmViewHolder viewHolder = (AlarmViewHolder) holder;
            // Parses settime as "HH:mm:ss", for example "07:05:00"; only the hour and minute are
            // read afterwards.
            DateFormat df = new SimpleDateFormat("HH:mm:ss");
            try {
                cal.setTime(df.parse(alarm.getSettime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Exactly seven comma-separated entries show the every-day state, and any other count
            // marks just the listed days. A null week string throws here.
            String[] weeks = alarm.getWeek().split(",");
            // Clears the strip first, because the holder may have been bound to another row
            // before.
            viewHolder.weekLayout.removeAllViews();
            if (weeks.length == 7) {
                //全部
                viewHolder.weekLayout.setEveryDay();
            } else {
                viewHolder.weekLayout.setDays(weeks, true);
            }
            String hour;
            // Pads to two digits: hour 0 gives "00", 7 gives "07" and 14 gives "14"; likewise
            // minute 5 gives "05".
            if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
                if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
                    hour = "00";
                } else {
                    hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
                }
            } else {
                hour = cal.get(Calendar.HOUR_OF_DAY) + "";
            }
            String minute = (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE);
            viewHolder.timeView.setText(hour + ":" + minute);
            // An empty or null title leaves the view's current text unchanged.
            if (!TextUtils.isEmpty(alarm.getTitle())) {
                String title = alarm.getTitle();
                viewHolder.titleView.setText(title);

            }

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("delete:" + holder.getLayoutPosition());
                    // A layout position below zero means the holder is no longer laid out, so the
                    // tap is dropped.
                    if (holder.getLayoutPosition() < 0) {
                        return;
                    }
                    // The listener hears of the task before the row is removed at the holder's
                    // current layout position.
                    if (listener != null) {
                        listener.onDelete(item);
                    }
                    remove(holder.getLayoutPosition());
                }
            });

            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        } else if (holder instanceof ReminderViewHolder) {
            ReminderViewHolder viewHolder = (ReminderViewHolder) holder;
            Reminder reminder = (Reminder) item;
            Calendar cal = Calendar.getInstance();
            // For reminders, settime holds epoch milliseconds as text; text that is not a number
            // makes Long.parseLong throw NumberFormatException. The fields below use the device's
            // default time zone.
            cal.setTimeInMillis(Long.parseLong(reminder.getSettime()));
            // Calendar.MONTH counts from 0, so months 0 to 8 get a leading zero once one is added:
            // MONTH 2 gives "03" and MONTH 9 gives "10".
            String month = (cal.get(Calendar.MONTH) < 9 ? "0" : "") + (cal.get(Calendar.MONTH) + 1);
            String day = (cal.get(Calendar.DAY_OF_MONTH) < 10 ? "0" : "") + cal.get(Calendar.DAY_OF_MONTH);
            String hour;
            if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
                if (cal.get(Calendar.HOUR_OF_DAY) == 0) {
                    hour = "00";
                } else {
                    hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
                }
            } else {
                hour = cal.get(Calendar.HOUR_OF_DAY) + "";
            }
            String minute = (cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE);
            if (!TextUtils.isEmpty(reminder.getTitle())) {
                String title = reminder.getTitle();
                viewHolder.titleView.setText(title);
            }
            // The date is month first, for example "03/07", and the time is "HH:mm", padded the
            // same way as for alarms.
            viewHolder.dateView.setText(month + "/" + day);
            viewHolder.timeView.setText(hour + ":" + minute);
            String content = reminder.getContent();
            viewHolder.contentView.setText(content);
            // The same delete flow as for alarm rows, without the log line.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getLayoutPosition() < 0) {
                        return;
                    }
                    if (listener != null) {
                        listener.onDelete(item);
                    }
                    remove(holder.getLayoutPosition());
                }
            });
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }


    /**
     * 任务监听
     */
    public interface TaskListener {
        /**
         * 删除任务
         */
        void onDelete(Task task);

        /**
         * 点击任务
         */
        void onItemClick(Task task);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * 闹钟记录
     */
    private static final class AlarmViewHolder extends BaseViewHolder {

        private WeekChooseLinearlayout weekLayout;
        private TextView titleView;
        private TextView timeView;
        private ImageView deleteButton;
        private LinearLayout itemLayout;

        AlarmViewHolder(View itemView) {
            super(itemView);
            weekLayout = itemView.findViewById(R.id.wcll);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            itemLayout = itemView.findViewById(R.id.ll_item);
        }
    }

    /**
     * 提醒事项记录
     */
    private static final class ReminderViewHolder extends BaseViewHolder {

        private TextView timeView;
        private TextView contentView;
        private TextView titleView;
        private ImageView deleteButton;
        private LinearLayout itemLayout;
        private TextView dateView;

        ReminderViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            deleteButton = itemView.findViewById(R.id.iv_delete);
            itemLayout = itemView.findViewById(R.id.ll_item);
            dateView = itemView.findViewById(R.id.tv_date);
        }
    }
}
