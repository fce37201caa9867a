/*
 * Lists the albums of one category, optionally filtered by tag, loading them page by page through
 * CommonRequest.getAlbumList, and opens the tapped album's content screen. initViews binds the
 * adapter to the albums list and registers the fragment as both click listener and load-more
 * listener. initData reads the category and tag from the arguments and loads the page held in
 * page. Each load-more increments page and reruns initData, and the success callback compares the
 * adapter's size with the reported total to stop loading.
 */
package com.rallarix.robotrs20.content;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.rallarix.robotrs20.adapter.AlbumRecyclerAdapter;
import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HimalayaAlbumListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;
    private AlbumRecyclerAdapter albumAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_himalaya_album_list_layout;
    }

    private Bundle arguments;
    private String tagName;
    private long categoryId;
    /**
     * 1-based page index. It is incremented before each load-more request and stepped back when
     * one fails.
     */
    int page = 1;
    List<Album> albums = new ArrayList<>();

    /**
     * tagName must be non-null because equals is called on it. When it matches the
     * R.string.jingxuan text, no tag_name is sent and the query covers the whole category.
     */
    void loadAlbums(long categoryId, String tagName) {
        Map<String, String> map = new HashMap<>();
        map.put("category_id", "" + categoryId);
        map.put("calc_dimension", "1");
        if (!tagName.equals(getString(R.string.jingxuan)))
            map.put("tag_name", tagName);
        map.put("page", page + "");
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                LogUtils.d("专辑列表获取成功");
                albumAdapter.addData(albumList.getAlbums());
                // Example: with a total of 30 and 20 albums loaded, loading stays open; once the
                // next page brings the size to 30, loadMoreEnd(true) ends it.
                if (albumAdapter.getData().size() >= albumList.getTotalCount()) {
                    albumAdapter.loadMoreEnd(true);
                } else {
                    albumAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.d("获取出错" + code + "--->" + message);
                // Steps back the page onLoadMoreRequested advanced, so a retry asks for it again.
                if (page > 1) page--;
                albumAdapter.loadMoreFail();
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        recyclerView = findView(rootView, R.id.album_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // albums is handed to the adapter when it is constructed, and addData later appends to the
        // adapter's data.
        albumAdapter = new AlbumRecyclerAdapter(getContext(), R.layout.item_himalaya_album_list_layout, albums);
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setOnItemClickListener(this);
        albumAdapter.setOnLoadMoreListener(this, recyclerView);
    }

    @Override
    protected void initData() {
        super.initData();
        // The arguments are read again on every call, including each load-more.
        arguments = getArguments();
        tagName = arguments.getString("tag_name");
        categoryId = arguments.getLong("id");
        loadAlbums(categoryId, tagName);
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Album item = albumAdapter.getItem(position);
        Bundle bundle = new Bundle();
        // The "album" key matches what HimalayaAlbumContentFragment.initViews reads with
        // getParcelable.
        bundle.putParcelable("album", item);
        bundle.putSerializable("content_type", ContentType.HIMALAYA_ALBUM_CONTENT);
        ActivityNavigator.startActivityWithOptionalFinish(getActivity(), ContentActivity.class, "no_finish", bundle);
    }

    @Override
    public void onLoadMoreRequested() {
        // Advanced before initData so that loadAlbums requests the next page; onError steps it
        // back if that request fails.
        page++;
        initData();
    }
}
