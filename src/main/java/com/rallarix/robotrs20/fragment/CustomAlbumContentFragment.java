/*
 * Lists an album's tracks in a paged RecyclerView with a header showing the album image, name and
 * track count, and marks favourites. The album comes from the arguments that newInstance sets.
 * initViews builds the adapter and header, then initData requests the current page and refetches
 * favourites. Reaching the end of the list advances page and reruns initData. Each response
 * appends its data or ends loading, and a failure steps page back. Favourites are refetched on
 * every resume, StringHolder events set the playing URL, and both SDK callbacks are unregistered
 * in onDestroy.
 */
package com.rallarix.robotrs20.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AlbumContentEntity;
import com.rallarix.robot.entity.AlbumContentResp;
import com.rallarix.robot.entity.AlbumEntity;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.AlbumAdapter;
import com.rallarix.robotrs20.adapter.ContentItemClickListener;
import com.rallarix.robotrs20.event.StringHolder;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class CustomAlbumContentFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Read from the arguments in initViews and used right away for the image, name and count, so
     * it must be present there.
     */
    private AlbumEntity album;

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;

    private View headerView;
    private TextView headerCountText;
    private TextView headerTitleText;

    /**
     * Replaced on each initData call, so only the newest page callback is unregistered in
     * onDestroy.
     */
    private RequestCallback<AlbumContentResp> contentCallback;
    private RequestCallback favouriteCallback;

    /**
     * Backing list handed to the adapter at construction; later pages arrive through
     * adapter.addData.
     */
    private List<AlbumContentEntity> contents = new ArrayList<>();

    /**
     * Pages start at 1; onLoadMoreRequested advances this before each request, and a failed
     * request steps it back.
     */
    int page = 1;

    /**
     * The album is stored with putSerializable under the key that initViews reads back, so
     * fragments created any other way have no album.
     */
    public static CustomAlbumContentFragment newInstance(AlbumEntity album) {
        Bundle args = new Bundle();
        args.putSerializable("key_album_entity", album);
        CustomAlbumContentFragment fragment = new CustomAlbumContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadFavourites() {
        favouriteCallback = new RequestCallback() {
            @Override
            public void onResponse(Object object) {
                if (isActivityGone()) {
                    return;
                }
                // The raw callback delivers an Object, so it is cast to the favourites list here.
                List<MediaEntity> data = (List<MediaEntity>) object;
                if (adapter != null) {
                    adapter.resetSelectedMedia(data);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                
            }
        };
        SDKHelper.getInstance().queryFavouriteList(favouriteCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_himalaya_album_content_layout;
    }

    @Override
    protected void initViews(View view) {
        // getArguments() returns null unless the fragment came from newInstance, and then this
        // line fails.
        album = (AlbumEntity) getArguments().getSerializable("key_album_entity");
        LogUtils.d("---->" + album);
        recyclerView = findView(view, R.id.album_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new AlbumAdapter(getContext(), contents, R.layout.item_album_content_layout);
        adapter.setImageUrl(album.getAlbumImg());
        recyclerView.setAdapter(adapter);
        // Binds load-more to this RecyclerView, so scrolling to the end calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemClickListener(new ContentItemClickListener(getActivity(), false, album.getAlbumImg()));

        //初始化headView
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.head_album_content_layout, null);
        ImageView image = headerView.findViewById(R.id.head_iv);
        GlideUtils.display(getActivity(), album.getAlbumImg(), image, true, getResources().getDimension(R.dimen.image_corner_radius));
        headerCountText = headerView.findViewById(R.id.head_num_tv);
        headerTitleText = headerView.findViewById(R.id.head_title_tv);
        adapter.addHeaderView(headerView);

        headerTitleText.setText(album.getAlbumName());
        // Fills the album's count into the album_count string. For example, a count of 12 shows in
        // the header text as that number.
        String content = getResources().getString(R.string.album_count, album.getCount());
        headerCountText.setText(content);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Must be called after initViews, since adapter is null until then.
     */
    public void showMediaList(List<MediaEntity> mediaList) { adapter.addSelectedMedia(mediaList); }

    @Override
    protected void initData() {
        super.initData();
        contentCallback = new RequestCallback<AlbumContentResp>() {
            @Override
            public void onResponse(AlbumContentResp albumContentResp) {
                // A null list means there are no more pages. An empty but non-null list still
                // counts as a completed page, and loading can continue.
                List<AlbumContentEntity> dataList = albumContentResp.getDataList();
                if (dataList != null) {
                    adapter.addData(dataList);
                    adapter.loadMoreComplete();
                } else {
                    adapter.loadMoreEnd();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Steps back the page onLoadMoreRequested advanced, so a retry asks for it again.
                if (page > 1) page--;
                adapter.loadMoreFail();
            }
        };
        // Uses the current page, so the first call asks for page 1.
        SDKHelper.getInstance().queryAlbumContent(album.getAlbumId(), page, contentCallback);
        // Favourites are refetched with every page request, not only with the first.
        loadFavourites();
    }

    /**
     * Returns null before initViews, otherwise the adapter's data list of loaded tracks.
     */
    public List<AlbumContentEntity> getContents() {
        if (adapter == null) {
            return null;
        }
        return adapter.getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(favouriteCallback);
        SDKHelper.getInstance().unregisterCallback(contentCallback);
    }

    @Override
    public void onLoadMoreRequested() {
        // Advanced before initData, so the request goes out for the next page. After page 1 loads,
        // the first load-more asks for page 2; if that fails, onFail returns page to 1.
        page++;
        initData();
    }

    @Subscribe
    public void onLocalPlayMusicEvent(StringHolder holder) {
        // @Subscribe with no threadMode delivers on the posting thread, so the adapter is updated
        // on whichever thread posted the event.
        adapter.setPlayingUrl(holder.getValue());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the favourite marks each time the fragment resumes, in addition to the fetches
        // made with each page request.
        loadFavourites();
    }
}
