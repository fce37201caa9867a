/*
 * Shows the robot's favourite media list in a list view backed directly by the shared
 * MediaPlaylistManager.mediaList. initData clears that list, asks the SDK for favourites and fills
 * the list in the callback while a progress dialog is shown. Tapping an entry opens a two-option
 * chooser that adds it to the shared list and sends the list to the device. The "more" action
 * opens the edit screen for a result, and any return from it reloads the favourites.
 */
package com.rallarix.robotrs20.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.g;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.ItemViewHolder;
import com.rallarix.robotrs20.adapter.SimpleListAdapter;
import com.rallarix.robotrs20.playlist.MediaPlaylistManager;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.view.ListChooseDialog;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

/**
 * My Music界面
 */
public class MyMusicActivity extends BaseBarActivity implements AdapterView.OnItemClickListener {
    private MusicListAdapter adapter;
    private ListView listView;
    private RequestCallback queryCallback;
    private RequestCallback playCallback;
    private RequestCallback addCallback;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_music;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = findView(R.id.list_view);
        // The adapter wraps the shared list rather than a copy, so the clear and addAll in
        // initData appear after notifyDataSetChanged.
        adapter = new MusicListAdapter(this, MediaPlaylistManager.mediaList, R.layout.item_my_music_list_layout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // While the shared list is empty, the empty view is shown in place of the rows.
        listView.setEmptyView(findViewById(R.id.empty_view));
    }

    @Override
    protected void initData() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.show();
        // Clearing before the query removes stale entries even if the request fails, which leaves
        // the empty view showing.
        MediaPlaylistManager.mediaList.clear();
        queryCallback = new RequestCallback() {
            @Override
            public void onResponse(Object response) {
                // A null or empty response adds nothing, but the adapter is still refreshed and
                // the progress dialog dismissed.
                List<MediaEntity> result = (List<MediaEntity>) response;
                if (result != null && result.size() != 0) {
                    MediaPlaylistManager.mediaList.addAll(result);
                }
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                progressDialog.dismiss();
            }
        };
        SDKHelper.getInstance().queryFavouriteList(queryCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every returning result, whatever the request and result codes are, so changes
        // made in the edit screen show up.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters all three callbacks so late SDK responses do not reach this closed screen;
        // any callback that was never set is passed as null.
        SDKHelper.getInstance().unregisterCallback(queryCallback);
        SDKHelper.getInstance().unregisterCallback(playCallback);
        SDKHelper.getInstance().unregisterCallback(addCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final String[] items = new String[]{getString(R.string.device_play), getString(R.string.add_list)};
        // position indexes the shared list directly, which is valid because the adapter shows that
        // same list.
        final MediaEntity entity = MediaPlaylistManager.mediaList.get(position);
        // The chooser is created with dialog id 1, and the listener ignores the id and acts only
        // on the chosen index.
        new ListChooseDialog(this, items, 1, new ListChooseDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int dialogId, int index, String value) {
                // Option 0 adds the item and plays it at the index returned by addToMediaList.
                // Option 1 adds the item and sends the list without starting playback.
                switch (index) {
                    case 0:
                        int playIndex = MediaPlaylistManager.addToMediaList(entity);
                        playCallback = MediaPlaylistManager.sendPlayList(MediaPlaylistManager.mediaList, playIndex);
                        break;
                    case 1:
                        MediaPlaylistManager.addToMediaList(entity);
                        addCallback = MediaPlaylistManager.sendPlayList(MediaPlaylistManager.mediaList, 0, false);
                        break;
                }
            }
        }).show();
    }

    public void onMoreClick(View view) {
        LogUtils.a("on more click");
        List<MediaEntity> list = adapter.getItems();
        // Editing needs at least one item, so an empty or missing list shows a message instead of
        // opening the editor.
        if (list == null || list.size() == 0) {
            g.a(R.string.no_music_to_edit);
            return;
        }
        // Uses request code 21; onActivityResult does not check it before reloading.
        ActivityNavigator.startActivityForResult(this, EditMusicActivity.class, 21);
    }

    class MusicListAdapter extends SimpleListAdapter<MediaEntity> {

        public MusicListAdapter(Context context, List<MediaEntity> items, int layout) {
            super(context, items, layout);
        }

        @Override
        public void convert(ItemViewHolder holder, MediaEntity item, int position) {
            holder.setText(R.id.item_title_tv, item.getName());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
