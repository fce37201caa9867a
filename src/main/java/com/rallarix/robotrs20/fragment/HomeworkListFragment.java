/*
 * Shows the current robot's homework in a swipeable list with pull-to-refresh, paging,
 * swipe-to-delete and a back-to-top button. initViews reads the robot id and builds the adapter
 * and listeners, then initData fetches the first page into refreshCallback. loadMore appends
 * further pages through loadMoreCallback, paged by the earliest start time already loaded. A
 * delete goes through a confirm dialog and deleteCallback, and both outcomes reload the first
 * page. The adapter groups rows by date, with a date header only on the first row of each run, and
 * a detail screen returning result code 66 also triggers a reload.
 */
package com.rallarix.robotrs20.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.marshalchen.ultimaterecyclerview.SwipeableUltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeItemManagerInterface;
import com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.BaseResp;
import com.rallarix.robot.entity.HomeworkEntity;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.activity.HomeworkDetailActivity;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.view.ConfirmDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HomeworkListFragment extends BaseFragment {
    private Handler handler = new Handler();
    private LinearLayoutManager layoutManager;
    @BindView(R.id.ultimate_recycler_view)
    UltimateRecyclerView mUltimateRecyclerView;
    @BindView(R.id.iv_top)
    ImageView mTopIv;
    private HomeworkAdapter adapter;
    /**
     * Set once in initViews from the current robot and passed to every SDK request; it stays 0
     * when no valid robot was found.
     */
    private long robotId;
    /**
     * Success and failure both end in initData, so the list is re-fetched from the first page
     * instead of patched locally.
     */
    private RequestCallback<BaseResp> deleteCallback = new RequestCallback<BaseResp>() {

        @Override
        public void onResponse(BaseResp response) {
            // 删除成功后刷新列表
            initData();
        }

        @Override
        public void onFail(int code, String message) {
            ToastUtils.a(R.string.homework_delete_fail);
            // 删除失败后刷新列表
            initData();
        }
    };
    private ConfirmDialog deleteDialog;
    /**
     * Handles first-page loads from initData, and so also every reload after a delete or a
     * detail-screen result.
     */
    private RequestCallback<List<HomeworkEntity>> refreshCallback = new RequestCallback<List<HomeworkEntity>>() {
        @Override
        public void onResponse(List<HomeworkEntity> homeworkEntityList) {
            adapter.a();
            // The refreshing flag is cleared in both branches of this callback, so the
            // pull-to-refresh indicator stops whatever the result.
            mUltimateRecyclerView.setRefreshing(false);
            // A null or empty result returns here without handing anything to the adapter or
            // touching the scroll position.
            if (homeworkEntityList == null || homeworkEntityList.size() == 0) {
                // 空视图
                mUltimateRecyclerView.b();
                return;
            }
            mUltimateRecyclerView.c();
            adapter.a(homeworkEntityList);
            layoutManager.scrollToPosition(0);
            // Ten is the size checked to choose between the two calls: 7 entries take the g()
            // branch, while 10 or more take f().
            if (homeworkEntityList.size() < 10) {
                // 数据不足一页时不允许上拉加载
                mUltimateRecyclerView.g();
            } else {
                mUltimateRecyclerView.f();
            }
        }

        @Override
        public void onFail(int code, String message) {
            adapter.a();
            mUltimateRecyclerView.setRefreshing(false);
            // 空视图
            mUltimateRecyclerView.b();
        }
    };
    private RequestCallback<List<HomeworkEntity>> loadMoreCallback = new RequestCallback<List<HomeworkEntity>>() {
        @Override
        public void onResponse(List<HomeworkEntity> homeworkEntityList) {
            // An empty follow-up page returns here without adding anything.
            if (homeworkEntityList == null || homeworkEntityList.size() == 0) {
                ToastUtils.a(R.string.homework_no_more);
                adapter.j();
                return;
            }
            // Each entity is passed to the adapter separately, in the order the SDK returned them.
            for (HomeworkEntity entity : homeworkEntityList) {
                adapter.a(entity);
            }
        }

        // A failed follow-up page leaves the list as it is.
        @Override
        public void onFail(int code, String message) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_homework_list;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        Robot robot = RobotControlManager.getInstance().getRobot();
        // A missing robot or a non-positive rid returns before the adapter, listeners and layout
        // manager are created.
        if (robot == null || robot.getRid() <= 0) {
            ToastUtils.a(R.string.homework_err_rid_null);
            return;
        }
        robotId = robot.getRid();
        // 创建列表和适配器
        ArrayList<HomeworkEntity> records = new ArrayList<>();

        mUltimateRecyclerView.setHasFixedSize(false);
        adapter = new HomeworkAdapter(records);
        // Single mode keeps at most one row's swipe menu open at a time.
        adapter.a(SwipeItemManagerInterface.Mode.Single);
        adapter.setItemActionListener(new ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                List<HomeworkEntity> homeworkEntityList = adapter.l();
                Intent intent = new Intent(getActivity(), HomeworkDetailActivity.class);
                intent.putExtra("operation", "detail");
                // HomeworkEntity must implement Parcelable for this cast to succeed at run time.
                intent.putExtra("data", (Parcelable) homeworkEntityList.get(position));
                // onActivityResult checks only the result code, not this request code 33.
                startActivityForResult(intent, 33);
            }

            @Override
            public void onDeleteClick(final int adapterPosition, final int layoutPosition) {
                deleteDialog = new ConfirmDialog(getActivity(), null, getString(R.string.homework_sure_to_delete),
                        getString(R.string.confirm), getString(R.string.cancel), 0,

                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onResult(int which, boolean isOk) {
                                if (isOk) {
                                    // The adapter position captured when the delete icon was
                                    // tapped picks the entity, so the list must not shift while
                                    // the dialog is open.
                                    HomeworkEntity entity = adapter.l().get(adapterPosition);
                                    SDKHelper.getInstance().deleteHomework(robotId, entity.getId(), deleteCallback);
                                }
                                // These two calls run for both confirm and cancel;
                                // notifyItemChanged rebinds the row at the layout position either
                                // way.
                                adapter.a(layoutPosition);
                                adapter.notifyItemChanged(layoutPosition);
                            }
                        });
                deleteDialog.show();
            }
        });

        // 空视图、加载更多和下拉刷新
        mUltimateRecyclerView.setEmptyView(R.layout.homework_list_empty, UltimateRecyclerView.b_3);
        mUltimateRecyclerView.setLoadMoreView(R.layout.homework_load_more);
        mUltimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsBeforeMore, int maxLastVisiblePosition) {
                LogUtils.b("loadMore:" + itemsBeforeMore + "," + maxLastVisiblePosition);
                // The earliest start time among loaded entries is the paging value; with an empty
                // list it is 0, the same value a refresh sends.
                SDKHelper.getInstance().getHomeworkListbyPage(robotId, SDKHelper.HomeworkListType.LOAD_MORE, getEarliestStarttime(), loadMoreCallback);
                mUltimateRecyclerView.setRefreshing(false);
            }
        });
        mUltimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
                // The refresh is requested first; the refresh callback later makes its own g() or
                // f() call based on the page size.
                mUltimateRecyclerView.g();
            }
        });

        // 滚动监听，更新回到顶部按钮状态
        mUltimateRecyclerView.a(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The button shows whenever the first visible row is not row 0, and hides again
                // once the top row is back in view.
                mTopIv.setVisibility(layoutManager.findFirstVisibleItemPosition() != 0 ? View.VISIBLE : View.GONE);
            }
        });

        // 设置RecyclerView布局管理器和适配器
        layoutManager = new LinearLayoutManager(getActivity());
        mUltimateRecyclerView.setLayoutManager(layoutManager);
        mUltimateRecyclerView.setAdapter(adapter);
    }

    /**
     * Scans the whole list instead of trusting its order: start times 500, 300 and 400 give 300.
     */
    private long getEarliestStarttime() {
        List<HomeworkEntity> entityList = adapter.l();
        if (entityList == null || entityList.size() == 0) {
            return 0;
        }
        long starttime = entityList.get(0).getStarttime();
        for (HomeworkEntity entity : entityList) {
            if (entity.getStarttime() < starttime) {
                starttime = entity.getStarttime();
            }
        }
        return starttime;
    }

    @Override
    protected void initData() {
        super.initData();
        // REFRESH with 0 asks for the first page without any paging value.
        SDKHelper.getInstance().getHomeworkListbyPage(robotId, SDKHelper.HomeworkListType.REFRESH, 0, refreshCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.a("onActivityResult");
        // Any result code of 66 reloads the list, whatever request produced it.
        if (resultCode == 66) {
            initData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            // ButterKnife binds through HomeworkListFragment_ViewBinding; the returned Unbinder is
            // not kept here.
            ButterKnife.bind(this, root);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three callbacks are passed to unregisterCallback after the superclass teardown.
        SDKHelper.getInstance().unregisterCallback(refreshCallback);
        SDKHelper.getInstance().unregisterCallback(loadMoreCallback);
        SDKHelper.getInstance().unregisterCallback(deleteCallback);
    }

    @OnClick(R.id.iv_top)
    public void scrollToTop() {
        // Jumps straight to row 0 without smooth scrolling.
        layoutManager.scrollToPosition(0);
    }

    /**
     * 列表Adapter
     */
    private static class HomeworkAdapter extends SwipeableUltimateViewAdapter<HomeworkEntity> {
        /**
         * Null until setItemActionListener is called; clicks are ignored while it is null.
         */
        private ItemActionListener actionListener;

        HomeworkAdapter(List<HomeworkEntity> homeworkEntityList) {
            super(homeworkEntityList);
        }

        @Override
        public long g(int i) {
            return -1;
        }

        void setItemActionListener(ItemActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        protected void a(UltimateRecyclerviewViewHolder holder, HomeworkEntity entity, int position) {
            super.a(holder, entity, position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Rows sharing the previous row's date hide the header and show a divider, so the
            // grouping only works when entries of one date are adjacent in the list.
            if (position > 0 && entity.getDate().equals(l(position - 1).getDate())) {
                // 同日作业隐藏日期栏
                itemViewHolder.headLayout.setVisibility(View.GONE);
                itemViewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.headLayout.setVisibility(View.VISIBLE);
                itemViewHolder.dividerView.setVisibility(View.GONE);
            }
            // 时间段
            long starttime = getEarliestStartOnDate(entity.getDate());
            long endtime = getLatestEndOnDate(entity.getDate());
            // Every row of a date shows the same span, the earliest start to the latest end across
            // that date: starts 09:00 and 10:30 with ends 09:45 and 11:15 give "09:00-11:15" on
            // both rows.
            itemViewHolder.timeRangeView.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(starttime))
                    + "-"
                    + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(endtime)));

            // 标题
            itemViewHolder.titleView.setText(entity.getTitle());
            // 日期
            itemViewHolder.dateView.setText(formatDateLabel(entity.getDate() + "", itemViewHolder.a()));
            // 作业状态
            int progress = entity.getProgress();
            // Progress 2 maps to finished in green and 1 to underway in orange; any other value is
            // red, with the text chosen by whether the homework was received.
            if (progress == 2) {
                itemViewHolder.stateView.setText(R.string.homework_history_finish);
                itemViewHolder.stateView.setTextColor(itemViewHolder.stateView.getContext().getResources().getColor(R.color.homework_list_item_state_text_green));
            } else if (progress == 1) {
                itemViewHolder.stateView.setText(R.string.homework_history_underway);
                itemViewHolder.stateView.setTextColor(itemViewHolder.stateView.getContext().getResources().getColor(R.color.homework_list_item_state_text_orange));
            } else {
                itemViewHolder.stateView.setText(entity.getReceive() ? R.string.homework_history_unfinished : R.string.homework_history_unreceive);
                itemViewHolder.stateView.setTextColor(itemViewHolder.stateView.getContext().getResources().getColor(R.color.homework_list_item_state_text_red));
            }
        }

        /**
         * 根据日期获取最早开始时间
         *
         * @param date 日期
         * @return 开始时间
         */
        private long getEarliestStartOnDate(String date) {
            // Long.MAX_VALUE lets the first matching entry always win; if no entry has the date,
            // it is returned as is.
            long startTime = Long.MAX_VALUE;
            List<HomeworkEntity> entityList = l();
            for (HomeworkEntity entity : entityList) {
                if (date.equals(entity.getDate())) {
                    if (entity.getStarttime() < startTime) {
                        startTime = entity.getStarttime();
                    }
                }
            }
            return startTime;
        }

        /**
         * 转换日期，以供显示，其中今天的会转换为"今天"
         */
        private String formatDateLabel(String dateLabel, Context context) {
            // A null or empty label returns an empty string before any parsing.
            if (TextUtils.isEmpty(dateLabel)) {
                return "";
            }
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = sdf.parse(dateLabel);
                long time = date.getTime();
                // The raw zone offset shifts both times into local days before dividing by
                // 86,400,000 ms; in UTC+8, local midnight of epoch day 1 parses to 57,600,000,
                // plus 28,800,000 gives day 1.
                int timeZone = Calendar.getInstance().getTimeZone().getRawOffset();
                time += timeZone;
                long days = time / (1000 * 86400);
                long currentDays = (System.currentTimeMillis() + timeZone) / (1000 * 86400);
                // Only a difference of zero days yields the today string; every other date keeps
                // its yyyy-MM-dd text.
                if (days - currentDays == 0) {
                    return context.getString(R.string.homework_today);
                } else {
                    return dateLabel;
                }
            } catch (Exception e) {
                // A label that fails to parse is shown unchanged.
                e.printStackTrace();
                return dateLabel;
            }
        }

        /**
         * 根据日期获取最晚结束时间
         *
         * @param date 日期
         * @return 结束时间
         */
        private long getLatestEndOnDate(String date) {
            // Starting at 0 means the first positive end time among matching entries is taken;
            // with no match the result is 0.
            long endTime = 0;
            List<HomeworkEntity> entityList = l();
            for (HomeworkEntity entity : entityList) {
                if (date.equals(entity.getDate())) {
                    if (entity.getEndtime() > endTime) {
                        endTime = entity.getEndtime();
                    }
                }
            }
            return endTime;
        }

        @Override
        protected UltimateRecyclerviewViewHolder g(View view) {
            final ItemViewHolder holder = new ItemViewHolder(view);
            // Listeners are attached once per holder and read the positions when clicked, so
            // recycled rows report their current position, not the one from creation.
            holder.deleteIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // Both positions are passed; the fragment uses the adapter position to
                        // find the entity and the layout position to rebind the row.
                        actionListener.onDeleteClick(holder.getAdapterPosition(), holder.getLayoutPosition());
                    }
                }
            });
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            return holder;
        }

        @Override
        public long getItemId(int position) {
            // The position itself is the ID, so an entry's ID changes whenever rows before it are
            // added or removed.
            return position;
        }

        @Override
        public UltimateRecyclerviewViewHolder h(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        public UltimateRecyclerviewViewHolder i(View view) {
            return new UltimateRecyclerviewViewHolder(view);
        }

        @Override
        protected int k() {
            return R.layout.adapter_homework_list;
        }

        @Override
        protected void j() {
            super.j();
        }

        @Override
        public RecyclerView.ViewHolder e(View view) {
            // e and f delegate to h and i, which wrap the view in a plain
            // UltimateRecyclerviewViewHolder without item bindings.
            return h(view);
        }

        @Override
        public RecyclerView.ViewHolder f(View view) {
            return i(view);
        }

    }

    /**
     * 列表项ViewHolder
     */
    private static class ItemViewHolder extends UltimateRecyclerviewViewHolder {
        /**
         * Views from adapter_homework_list, looked up once per holder so binding does not search
         * the tree again.
         */
        TextView dateView;
        TextView timeRangeView;
        TextView titleView;
        TextView stateView;
        ImageView deleteIv;
        SwipeLayout swipeLayout;
        RelativeLayout headLayout;
        RelativeLayout itemLayout;
        View dividerView;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            stateView = itemView.findViewById(R.id.tv_state);
            deleteIv = itemView.findViewById(R.id.iv_delete);

            swipeLayout = itemView.findViewById(R.id.recyclerview_swipe);
            // The swipe menu is dragged in from the right edge and pulled out alongside the row
            // content.
            swipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            dateView = itemView.findViewById(R.id.tv_date);
            timeRangeView = itemView.findViewById(R.id.tv_time_range);
            headLayout = itemView.findViewById(R.id.rl_head);
            itemLayout = itemView.findViewById(R.id.rl_item);
            dividerView = itemView.findViewById(R.id.view_devider);
        }



        /**
         * b() paints the row green and c() makes it transparent again.
         */
        @Override
        public void b() {
            itemView.setBackgroundColor(Color.GREEN);
        }

        @Override
        public void c() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public interface ItemActionListener {
        void onItemClick(int position);

        /**
         * Takes two positions so the caller can look up data by adapter position and refresh the
         * view by layout position.
         */
        void onDeleteClick(int adapterPosition, int layoutPosition);
    }
}
