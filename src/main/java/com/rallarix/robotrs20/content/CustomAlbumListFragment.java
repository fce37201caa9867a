/*
 * Lists albums for one content type in a vertical RecyclerView and opens an album when a row is
 * tapped. initData reads type_name, content_type_id and is_recommend from the arguments and runs
 * one of two SDK queries. Either response is appended to the adapter, so the adapter from
 * initViews must exist before a response arrives. onDestroy unregisters both stored callback
 * fields.
 */
package com.rallarix.robotrs20.content;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AlbumEntity;
import com.rallarix.robot.entity.AlbumListResp;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.AlbumEntityRecyclerAdapter;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAlbumListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * This list is handed to the adapter when the adapter is built.
     */
    private List<AlbumEntity> albumList = new ArrayList<>();
    private AlbumEntityRecyclerAdapter adapter;
    private RecyclerView recyclerView;

    private String typeName;
    private int contentTypeId;
    private RequestCallback<AlbumListResp> albumCallback;
    private RequestCallback<List<AlbumEntity>> recommendCallback;

    private void loadAlbumList() {
        albumCallback = new RequestCallback<AlbumListResp>() {
            public void onSuccess(AlbumListResp dataResp) {
                // Each response is appended, so rows already shown stay in place.
                adapter.addData(dataResp.getDataList());
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }

            @Override
            public void onResponse(AlbumListResp response) {
                onSuccess(response);
            }
        };
        SDKHelper.getInstance().queryAlbumList(contentTypeId, albumCallback);
    }

    private void loadRecommendList() {
        recommendCallback = new RequestCallback<List<AlbumEntity>>() {
            public void onSuccess(List<AlbumEntity> albumList) {
                // A null or empty recommendation list adds no rows.
                if (albumList != null && albumList.size() != 0) {
                    adapter.addData(albumList);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtils.a(className, "load recommend item data fail: " + errMsg);
            }

            @Override
            public void onResponse(List<AlbumEntity> response) {
                onSuccess(response);
            }
        };
        SDKHelper.getInstance().queryRecommendItemData(contentTypeId, recommendCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_himalaya_album_list_layout;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = findView(view, R.id.album_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AlbumEntityRecyclerAdapter(getContext(), albumList, R.layout.item_album_list_layout);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // The arguments bundle is read without a null check. A missing content_type_id reads as 0,
        // and a missing is_recommend reads as false.
        typeName = bundle.getString("type_name");
        contentTypeId = bundle.getInt("content_type_id");
        boolean isRecommend = bundle.getBoolean("is_recommend", false);
        // Only one query runs for each fragment, so the callback field of the other query is never
        // set.
        if (isRecommend) loadRecommendList();
        else loadAlbumList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(recommendCallback);
        SDKHelper.getInstance().unregisterCallback(albumCallback);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The tapped position indexes the adapter's current data, which holds every album appended
        // so far.
        AlbumEntity entity = this.adapter.getData().get(position);
        ContentActivity.startAlbumContent(getContext(), entity);
    }

    @Override
    public void onLoadMoreRequested() {
    }
}
