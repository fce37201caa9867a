/*
 * Lets the user select songs from the MediaPlaylistManager media list and delete them.
 * MusicAdapter keeps a checkedStates list parallel to its items, set by each row's checkbox and by
 * the app bar's select-all box. The delete button gathers the checked items and passes them to
 * MediaPlaylistManager.deleteFavourite, and they leave the adapter only on success. The more
 * button returns result code 22 and closes.
 */
package com.rallarix.robotrs20.activity;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.ItemViewHolder;
import com.rallarix.robotrs20.adapter.SimpleListAdapter;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑音乐
 */
public class EditMusicActivity extends BaseBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private TextView deleteBtn;
    private ListView musicListView;
    private MusicAdapter musicAdapter;
    /**
     * The success callback reads this field when the response arrives, not when the request was
     * made.
     */
    private List<MediaEntity> selectedMedia;

    private RequestCallback deleteCallback;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_music;
    }

    @Override
    protected void initViews() {
        super.initViews();
        appBar.setCheckBoxListener(this);

        deleteBtn = findView(R.id.delete_btn);
        deleteBtn.setOnClickListener(this);
        musicListView = findView(R.id.list_view);
        musicAdapter = new MusicAdapter(this, MediaPlaylistManager.mediaList, R.layout.item_layout);
        musicListView.setAdapter(musicAdapter);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking the header box ticks every row and relabels the box with cancel; unchecking
        // clears every row and restores the all_pick label.
        if (isChecked) {
            appBar.setCheckBoxText(getString(R.string.cancel));
            musicAdapter.checkAll(true);
        } else {
            appBar.setCheckBoxText(getString(R.string.all_pick));
            musicAdapter.checkAll(false);
        }
    }

    @Override
    public void onMoreClick(View view) {
        super.onMoreClick(view);
        setResult(22);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_btn:
                selectedMedia = new ArrayList<>();
                // Indexes checkedStates and the item list together, relying on both having the
                // same length and order.
                for (int i = 0; i < musicAdapter.getItems().size(); i++) {
                    if (musicAdapter.checkedStates.get(i)) {
                        selectedMedia.add(musicAdapter.getItems().get(i));
                    }
                }
                // With nothing ticked a toast is shown and no request is sent.
                if (selectedMedia.size() == 0) {
                    ToastUtils.a(R.string.please_choose_music_to_delete);
                    return;
                }
                deleteCallback = new RequestCallback() {
                    @Override
                    public void onResponse(Object result) {
                        // Rows are removed only after the server confirms; a failure leaves the
                        // list and its ticks as they were.
                        musicAdapter.removeItems(selectedMedia);
                    }

                    @Override
                    public void onFail(int code, String message) {
                    }
                };
                MediaPlaylistManager.deleteFavourite(selectedMedia, deleteCallback);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(deleteCallback);
    }

    private class MusicAdapter extends SimpleListAdapter<MediaEntity> {

        /**
         * One flag per item at the same index, all false at construction; removeItems and checkAll
         * keep it in step with the items.
         */
        public List<Boolean> checkedStates = new ArrayList<>();

        public MusicAdapter(Context context, List<MediaEntity> items, int itemLayout) {
            super(context, items, itemLayout);
            for (int i = 0; i < items.size(); i++) {
                checkedStates.add(false);
            }
        }

        @Override
        public void convert(ItemViewHolder helper, MediaEntity item, int position) {
            helper.setText(R.id.check_box, item.getName());
            CheckBox checkBox = helper.findView(R.id.check_box);
            // The tag is set before setChecked. If a recycled box's previous listener fires, it
            // writes the new state to this row's own index, which already holds that value.
            checkBox.setTag(position);
            checkBox.setChecked(checkedStates.get(position));

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates.set((Integer) buttonView.getTag(), isChecked);
                }
            });
        }

        public void removeItems(List<MediaEntity> items) {
            // Drops the state at each removed item's index, so the states left, including rows
            // ticked while the request was pending, line up with the items that stay.
            for (int i = getItems().size() - 1; i >= 0; i--) {
                if (items.contains(getItems().get(i))) {
                    checkedStates.remove(i);
                }
            }
            // removeAll drops every entry equal to one in items, matching the loop above, which
            // removed one state for each such entry.
            getItems().removeAll(items);
            notifyDataSetChanged();
        }

        public void checkAll(boolean checked) {
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, checked);
            }
            // Refreshing re-binds the visible rows so their checkboxes show the new states.
            notifyDataSetChanged();
        }
    }
}
