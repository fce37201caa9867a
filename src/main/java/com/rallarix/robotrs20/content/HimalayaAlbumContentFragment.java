/*
 * Shows one album's tracks under a header with its cover, title and track count. Tracks load page
 * by page from CommonRequest.getTracks, and favourites are queried through SDKHelper. initViews
 * reads the album from the arguments and builds the adapter and header; initData then requests the
 * page held in page and also refreshes favourites. A load-more advances page and reruns initData,
 * so every extra page also re-queries favourites, and onResume re-queries them as well. Responses
 * land in trackAdapter, and its data size compared with the reported total decides when loading
 * stops.
 */
package com.rallarix.robotrs20.content;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.ContentItemClickListener;
import com.rallarix.robotrs20.adapter.TrackAdapter;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.loader.GlideImageLoader;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HimalayaAlbumContentFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;
    private List<Track> tracks = new ArrayList<>();
    private TrackAdapter trackAdapter;
    private Album album;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_himalaya_album_content_layout;
    }

    private View headerView;
    private TextView numText;
    private TextView titleText;

    @Override
    protected void initViews(View rootView) {
        // initData reads album.getId(), so album has to be set here first;
        // HimalayaAlbumListFragment.onItemClick puts it under this same "album" key.
        album = getArguments().getParcelable("album");
        recyclerView = findView(rootView, R.id.album_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        trackAdapter = new TrackAdapter(getContext(), tracks);
        recyclerView.setAdapter(trackAdapter);
        trackAdapter.setOnLoadMoreListener(this, recyclerView);
        trackAdapter.setOnItemClickListener(new ContentItemClickListener(getActivity(), true, ""));
        // Inflated with no parent because the adapter attaches it as a header; numText stays empty
        // until the first track load succeeds.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.head_album_content_layout, null);
        ImageView headIv = headerView.findViewById(R.id.head_iv);
        GlideImageLoader glideImageLoader = new GlideImageLoader();
        glideImageLoader.loadImage(getContext(), album.getCoverUrlMiddle(), headIv);
        numText = headerView.findViewById(R.id.head_num_tv);
        titleText = headerView.findViewById(R.id.head_title_tv);
        titleText.setText(album.getAlbumTitle());
        trackAdapter.addHeaderView(headerView);


    }

    /**
     * Adds media entities to the adapter, whereas loadFavourites replaces them through
     * setEntities.
     */
    public void addMediaList(List<MediaEntity> mediaEntityList) {
        trackAdapter.addEntities(mediaEntityList);
    }

    /**
     * 1-based. It is incremented before each load-more request and stepped back when one fails.
     */
    int page = 1;

    private RequestCallback favouriteCallback;

    @Override
    protected void initData() {
        super.initData();
        Map<String, String> map = new HashMap<>();
        // Concatenating with an empty string turns the numeric id and the page into the strings
        // the request map needs.
        map.put("album_id", album.getId() + "");
        map.put("sort", "asc");
        map.put("page", page + "");
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackList) {
                trackAdapter.addData(trackList.getTracks());
                // Shows the album's reported total, not the number of tracks loaded so far.
                numText.setText("共" + trackList.getTotalCount() + "个");
                // Header views are not part of getData, so only tracks are counted. Example: with
                // a total of 45 and 40 tracks loaded, loading stays open; once 45 are loaded,
                // loadMoreEnd(true) stops it.
                if (trackAdapter.getData().size() >= trackList.getTotalCount()) {
                    trackAdapter.loadMoreEnd(true);
                } else {
                    trackAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Steps back the page onLoadMoreRequested advanced, so a retry asks for it again.
                if (page > 1) page--;
                trackAdapter.loadMoreFail();
            }
        });
        // Runs on every initData call, including each load-more.
        loadFavourites();
    }

    private void loadFavourites() {
        favouriteCallback = new RequestCallback<List<MediaEntity>>() {
            @Override
            public void onResponse(List<MediaEntity> mediaEntityList) {
                // Skips the update once the activity is gone, because the reply can arrive after
                // the screen has closed.
                if (isActivityGone()) return;
                if (HimalayaAlbumContentFragment.this.trackAdapter != null) {
                    HimalayaAlbumContentFragment.this.trackAdapter.setEntities(mediaEntityList);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        };
        // Each call replaces favouriteCallback, so onDestroy unregisters only the latest one.
        SDKHelper.getInstance().queryFavouriteList(favouriteCallback);
    }

    public List<Track> getTrackList() {
        // Returns null until initViews has created the adapter.
        if(trackAdapter == null) return null;
        return trackAdapter.getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(favouriteCallback);
    }


    @Override
    public void onLoadMoreRequested() {
        // Advanced before the request so that initData sends the next page; onError steps it back
        // if that request fails.
        page++;
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavourites();
    }
}
