/*
 * Shows the shared playlist held by MediaPlaylistManager as rows of check boxes, so the user can
 * tick songs and then delete them or add them to the favourite list. The adapter keeps one Boolean
 * per row in checkedStates, matched to its items by index; the app-bar check box sets all of them
 * at once, and the delete and favourite buttons read them to collect the ticked songs. Deleting
 * trims both lists and sends what is left through MediaPlaylistManager.sendPlayList. Adding to
 * favourites sends copies of the ticked songs. Each request callback is kept in a field so
 * onDestroy can unregister it.
 */
package com.rallarix.robotrs20.activity;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.g;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.ItemViewHolder;
import com.rallarix.robotrs20.adapter.SimpleListAdapter;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class EditPlayListActivity extends BaseBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ListView listView;
    private TextView deleteTv;
    private TextView favoriteTv;
    private CheckablePlayListAdapter adapter;
    private RequestCallback favoriteCallback;
    private RequestCallback deleteCallback;
    /**
     * Rebuilt on every delete click and holding only ticked entries, in list order; the two lists
     * always have the same length.
     */
    private List<MediaEntity> selectedMedia;
    private List<Boolean> selectedFlags;

    @Override
    protected void initViews() {
        super.initViews();
        // The app-bar check box works as a select-all switch; see onCheckedChanged.
        appBar.setCheckBoxListener(this);
        deleteTv = findView(R.id.delete_tv);
        deleteTv.setOnClickListener(this);
        favoriteTv = findView(R.id.favorite_tv);
        favoriteTv.setOnClickListener(this);
        listView = findView(R.id.list_view);
        // The adapter is built on MediaPlaylistManager.mediaList, and its checkedStates gets one
        // false entry per song at this moment.
        adapter = new CheckablePlayListAdapter(this, MediaPlaylistManager.mediaList, R.layout.item_layout);
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_play_list;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Ticking the app-bar box relabels it to cancel and ticks every row; unticking relabels it
        // to select all and clears every row.
        if (isChecked) {
            appBar.setCheckBoxText(getString(R.string.cancel));
            adapter.selectAll(true);
        } else {
            appBar.setCheckBoxText(getString(R.string.all_pick));
            adapter.selectAll(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_tv:
                selectedMedia = new ArrayList<>();//选中的音乐实体
                selectedFlags = new ArrayList<>();//选中的音乐标志
                // One index walks items and checkedStates together, which relies on the two lists
                // staying the same length.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.checkedStates.get(i)) {
                        selectedMedia.add(adapter.getItems().get(i));
                        // Only true values reach this list, one per ticked song; removeSelected
                        // uses them to strip every ticked flag.
                        selectedFlags.add(adapter.checkedStates.get(i));
                    }
                }
                //判断列表是否有选中音乐
                if(selectedMedia.size() != 0){
                    // Example: items [a,b,c,d] with flags [T,F,T,F] become items [b,d] with flags
                    // [F,F].
                    adapter.removeSelected(selectedFlags, selectedMedia);
                    // The trimmed list is sent right after the local removal, so the shown and
                    // synced lists match.
                    deleteCallback = MediaPlaylistManager.sendPlayList(adapter.getItems(),0,false);//同步删除后的播放列表
                }else{
                    // With nothing ticked, only a hint toast appears and no request is sent.
                    g.a(R.string.please_choose_music_to_delete);
                }
                break;
            case R.id.favorite_tv:
                //要加入喜欢列表的音乐
                List<MediaEntity> collectionList = new ArrayList<>();
                for(int i = 0;i < adapter.getItems().size();i++){
                    if(adapter.checkedStates.get(i)){
                        // Each ticked song is sent as a new MediaEntity built from only its name
                        // and URL.
                        collectionList.add(new MediaEntity(adapter.getItems().get(i).getName(),adapter.getItems().get(i).getUrl()));
                    }
                }
                if(collectionList.size() != 0){//至少选中一首才保存
                    favoriteCallback = new RequestCallback() {
                        @Override
                        public void onResponse(Object response) {
                            g.a(getString(R.string.add_to_favorite_list_success));
                        }

                        @Override
                        public void onFail(int code, String message) {

                        }
                    };
                    MediaPlaylistManager.updateFavouriteList(collectionList,favoriteCallback);
                }else{
                    g.a(R.string.please_choose_music_to_add_to_favorite_list);
                }

                break;
        }
    }

    @Override
    public void onMoreClick(View moreView) {
        super.onMoreClick(moreView);
        // Hands result code 24 back to the screen that opened this one, then closes.
        setResult(24);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(favoriteCallback);
        SDKHelper.getInstance().unregisterCallback(deleteCallback);
    }

    private class CheckablePlayListAdapter extends SimpleListAdapter<MediaEntity> {

        /**
         * Parallel to the adapter's items: index i holds whether row i is ticked.
         */
        public List<Boolean> checkedStates = new ArrayList<>();

        public CheckablePlayListAdapter(Context context, List<MediaEntity> items, int layoutResId) {
            super(context, items, layoutResId);

            for (int i = 0; i < items.size(); i++) {
                checkedStates.add(false);
            }

        }

        @Override
        public void convert(ItemViewHolder holder, MediaEntity item, final int position) {
            holder.setText(R.id.check_box, item.getName());

            CheckBox checkBox = holder.findView(R.id.check_box);
            // The tag marks which row this possibly recycled check box now shows; the listener
            // below compares it with its own position.
            checkBox.setTag(position);
            // setChecked runs while the listener from the view's previous binding is still
            // attached. Example: a view moved from row 2 to row 9 has tag 9, so the old listener
            // (position 2) sees 9 != 2 and returns without changing row 2's flag.
            checkBox.setChecked(checkedStates.get(position));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //复用的条目不属于当前位置时忽略
                    if ((Integer) (buttonView.getTag()) != position) return;
                    checkedStates.set((Integer) buttonView.getTag(), isChecked);
                }
            });
        }

        public void removeSelected(List<Boolean> selectedFlags, List<MediaEntity> selectedMedia) {
            // removeAll with a list of true values removes every true entry, so only the kept
            // rows' false flags stay, in their original order.
            checkedStates.removeAll(selectedFlags);
            getItems().removeAll(selectedMedia);
            notifyDataSetChanged();
        }

        public void selectAll(boolean isSelected) {

            // notifyDataSetChanged makes convert run again, so each visible box picks up the new
            // flag.
            for (int i = 0; i < checkedStates.size(); i++) {
                checkedStates.set(i, isSelected);
            }
            notifyDataSetChanged();
        }
    }
}
