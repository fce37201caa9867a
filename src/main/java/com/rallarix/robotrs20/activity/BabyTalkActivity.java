/*
 * Shows the chat log of the robot held by RobotControlManager in a RecyclerView, filled from three
 * sources: an initial SDKHelper query started from initData, older pages fetched on
 * pull-to-refresh, and single messages delivered by a broadcast with action ROBOT_CHAT_LOG_ACTION.
 * Fetched pages arrive as a JSON string, are parsed and are inserted at the top, while broadcast
 * messages are appended at the bottom and scrolled to. The app bar's menu button asks for
 * confirmation, then clears the history on the server and empties the list. Callbacks are kept in
 * fields so onDestroy can unregister them from SDKHelper, together with the receiver.
 */
package com.rallarix.robotrs20.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.BabyTalkResp;
import com.rallarix.robot.entity.BaseResp;
import com.rallarix.robot.entity.ChatMsg;
import com.rallarix.robot.entity.Robot;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robot.utils.SharePreUtil;
import com.rallarix.robotrs20.adapter.ChatLogAdapter;
import com.rallarix.robotrs20.device.RobotControlManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.view.CustomAppBar;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class BabyTalkActivity extends BaseBarActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ChatLogAdapter chatAdapter;
    private RecyclerView recyclerView;
    private long robotId;
    List<ChatMsg> chatMsgs = new ArrayList<>();

    /**
     * True until the first result is handled, so only the first loaded page jumps to the newest
     * (last) item; pages inserted later by pull-to-refresh leave the scroll position where it is.
     */
    boolean scrollPending = true;
    private ChatLogReceiver chatLogReceiver;
    private CustomAppBar chatAppBar;
    /**
     * Each load replaces this callback, so onDestroy unregisters only the most recent query
     * callback.
     */
    private RequestCallback<BabyTalkResp> babyTalkCallback;
    private RequestCallback<BaseResp> clearCallback;

    /**
     * Takes one ChatMsg from the "chatLog" parcelable extra, appends it and scrolls to it, so live
     * messages land at the bottom while history pages go to the top.
     */
    private class ChatLogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatMsg chatMsg = intent.getParcelableExtra("chatLog");
            chatAdapter.addData(chatMsg);
            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    /**
     * Initial load with no page index; both outcomes stop the refresh spinner, success through
     * handleBabyTalkResult.
     */
    private void loadBabyTalk(long id) {
        babyTalkCallback = new RequestCallback<BabyTalkResp>() {
            @Override
            public void onResponse(BabyTalkResp babyTalkResp) {
                handleBabyTalkResult(babyTalkResp);
            }

            @Override
            public void onFail(int code, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                g.a(R.string.network_fail);
            }
        };
        SDKHelper.getInstance().queryBabyTalkData(String.valueOf(id), babyTalkCallback);
    }


    /**
     * Fetches an older page before the given index; onRefresh passes the first shown message's
     * index and isInit false.
     */
    private void loadBabyTalkPage(long id, int index, boolean isInit){
        babyTalkCallback = new RequestCallback<BabyTalkResp>() {
            @Override
            public void onResponse(BabyTalkResp babyTalkResp) {
                handleBabyTalkResult(babyTalkResp);
            }

            @Override
            public void onFail(int code, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                g.a(R.string.network_fail);
            }
        };
        SDKHelper.getInstance().queryBabyTalkData(String.valueOf(id), index, isInit, babyTalkCallback);
    }

    /**
     * Accepts only responses whose ret is the string "0"; a null response or any other ret stops
     * the spinner and returns without touching the list. The logs field is a JSON array inserted
     * at position 0, so with 10 items shown and a page of 5 the new ones fill positions 0–4 and
     * the old first item moves to 5.
     */
    private void handleBabyTalkResult(BabyTalkResp babyTalkResp){
        if (babyTalkResp == null || !"0".equals(babyTalkResp.getRet())) {
            LogUtils.d("请求失败");
            swipeRefreshLayout.setRefreshing(false);
            g.a(R.string.exception_error);
            return;
        }

        Gson gson = new Gson();
        // The anonymous subclass keeps the generic List<ChatMsg> type at runtime, so Gson builds
        // ChatMsg elements instead of maps.
        TypeToken<List<ChatMsg>> typeToken = new TypeToken<List<ChatMsg>>() {
        };
        List<ChatMsg> chatMsgList = gson.fromJson(babyTalkResp.getLogs(), typeToken.getType());
        if (chatMsgList == null || chatMsgList.size() == 0){
            g.a(getString(R.string.no_more_record));
        }
        else {
            chatAdapter.addData(0, chatMsgList);
        }
        if (scrollPending) {
            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
        // The spinner stops on every path, including an empty page, and scrollPending is cleared
        // even when the first page was empty.
        swipeRefreshLayout.setRefreshing(false);
        scrollPending = false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_baby_talk;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.color_primary_blue;
    }

    @Override
    protected void initViews() {
        super.initViews();
        swipeRefreshLayout = findView(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_primary_blue);
        recyclerView = findView(R.id.chat_msg_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        chatAdapter = new ChatLogAdapter(this, chatMsgs, R.layout.item_chat_msg_layout);
        recyclerView.setAdapter(chatAdapter);

        chatLogReceiver = new ChatLogReceiver();
        // Registered before the robot check, so it is registered on every path and onDestroy can
        // always unregister it.
        registerReceiver(chatLogReceiver, new IntentFilter("ROBOT_CHAT_LOG_ACTION"));

        swipeRefreshLayout.setOnRefreshListener(this);

        // With no robot the screen moves to FirstBindDeviceActivity and returns before the clear
        // icon is wired. Otherwise the robot's rid becomes the id used by every query and by the
        // clear request.
        Robot robot = RobotControlManager.getInstance().getRobot();
        if (robot == null) {
            g.a(R.string.conn_exception);
            ActivityNavigator.startActivityWithFinishFlag(this, FirstBindDeviceActivity.class, "finish");
            return;
        } else {
            robotId = robot.getRid();
        }
        chatAppBar = findView(R.id.app_bar);
        // This is the same app_bar view as BaseBarActivity.appBar, so the listener set here lands
        // on the view already wired in super.initViews.
        chatAppBar.setMenuDrawable(R.drawable.ic_clear);
        chatAppBar.setOnMenuClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        loadBabyTalk(robotId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(chatLogReceiver);
        SDKHelper.getInstance().unregisterCallback(babyTalkCallback);
        SDKHelper.getInstance().unregisterCallback(clearCallback);
    }

    /**
     * Clearing runs only from the positive button; the negative button has no listener and just
     * closes the dialog.
     */
    @Override
    public void onMenuClick(View v) {
        super.onMenuClick(v);
        // 清理
        new AlertDialog.Builder(this)
                .setMessage(R.string.clear_all_data_hint)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearHistory();
                    }
                }).show();
    }

    /**
     * Sends the stored user id (0 if absent), the session string and the robot id. Unlike the
     * query, this response's ret is numeric and must equal 0. On success the adapter is emptied,
     * so a later pull-to-refresh finds no first message and only stops the spinner. A failure text
     * is shown only when it is non-empty.
     */
    private void clearHistory() {
        showProgressDialogRes(R.string.loading);
        long userId = SharePreUtil.getLong(this, "usr_id", 0);
        String sessionId = SharePreUtil.getString(this, "session", "");
        clearCallback = new RequestCallback<BaseResp>() {
            @Override
            public void onResponse(BaseResp baseResp) {
                hideProgressDialog();
                if (baseResp == null || baseResp.getRet() != 0) {
                    g.a(R.string.delete_fail);
                    return;
                }
                chatAdapter.replaceData(new ArrayList<ChatMsg>());
                chatAdapter.notifyDataSetChanged();
                g.a(R.string.clear_succeed);
            }

            @Override
            public void onFail(int code, String msg) {
                hideProgressDialog();
                if (!TextUtils.isEmpty(msg)) {
                    g.a(msg);
                }
            }
        };
        SDKHelper.getInstance().clearBabyTalkHistory(userId, String.valueOf(robotId), sessionId, clearCallback);
    }

    /**
     * Pages backwards from the oldest shown message, whose getI() value becomes the index sent to
     * loadBabyTalkPage. An empty list has no anchor, so the spinner is stopped and nothing is
     * requested.
     */
    @Override
    public void onRefresh() {
        if (chatAdapter.getData() == null || chatAdapter.getData().size() == 0){
            swipeRefreshLayout.setRefreshing(false);
        }
        else {
            // 刷新 获取更多的历史记录
            ChatMsg first = chatAdapter.getData().get(0);
            loadBabyTalkPage(robotId, first.getI(), false);
        }
    }
}
