/*
 * Searches Ximalaya tracks by keyword and lists the results, with a grid of hot search words shown
 * while the search box is empty. A search starts from the button or a tapped hot word, resets page
 * to 1 and calls searchTracks. The track adapter's load-more listener then asks for the next page
 * of the same query, stepping back on failure. The user's favourites are fetched in initData and
 * on each resume and handed to the track adapter.
 */
package com.rallarix.robotrs20.content;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.g;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.word.HotWord;
import com.ximalaya.ting.android.opensdk.model.word.HotWordList;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.ContentItemClickListener;
import com.rallarix.robotrs20.adapter.TrackAdapter;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.utils.ValidateUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HimalayaSearchFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView tagRecyclerView;
    private String keyword;
    private EditText searchInput;
    private TextView searchButton;
    private RecyclerView trackRecyclerView;
    private HotWordAdapter hotWordAdapter;
    private TrackAdapter trackAdapter;
    private List<HotWord> hotWords = new ArrayList<>();
    private List<Track> tracks = new ArrayList<>();
    /**
     * The query of the last search, reused by load-more so later pages follow it even if the box
     * text has since changed.
     */
    private String lastQuery;
    /**
     * Kept so onDestroy can unregister it from SDKHelper.
     */
    private RequestCallback favouriteCallback;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Emptying the box brings back the hot-word grid and drops the previous results from
            // the list the adapter shares.
            if (TextUtils.isEmpty(s)) {
                trackRecyclerView.setVisibility(View.GONE);
                tracks.clear();
                trackAdapter.addData(tracks);
                tagRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_himalaya_search_layout;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        searchInput = findView(root, R.id.search_input_et);
        searchInput.addTextChangedListener(textWatcher);
        searchButton = findView(root, R.id.search_btn);
        searchButton.setOnClickListener(this);
        tagRecyclerView = findView(root, R.id.tag_recycler_view);
        // Hot words in three columns.
        tagRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));

        trackRecyclerView = findView(root, R.id.track_recycler_view);
        trackRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        setupAdapters();
    }

    private class HotWordAdapter extends BaseQuickAdapter {

        public HotWordAdapter(List<HotWord> data) {
            super(R.layout.item_tag_gridview_layout, data);
        }

        protected void bindWord(BaseViewHolder holder, HotWord item) {
            holder.setText(R.id.item_tag_tv, item.getSearchword());
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindWord(holder, (HotWord) item);
        }
    }

    /**
     * Reads the page field. Callers set it first: 1 for a new search, incremented for load-more
     * (stepped back if that page fails).
     */
    private void searchTracks(String key) {
        lastQuery = key;
        Map<String, String> params = new HashMap<>();
        params.put("q", key);
        params.put("page", page + "");
        CommonRequest.getSearchedTracks(params, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList searchTrackList) {
                tagRecyclerView.setVisibility(View.GONE);
                trackRecyclerView.setVisibility(View.VISIBLE);
                trackAdapter.addData(searchTrackList.getTracks());
                // E.g. total 45: load-more goes on while fewer than 45 rows are held and stops for
                // good once all 45 are in.
                if (trackAdapter.getData().size() >= searchTrackList.getTotalCount()) {
                    trackAdapter.loadMoreEnd(true);
                } else {
                    trackAdapter.loadMoreComplete();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Puts the load-more footer into its failed state, and steps back the page
                // onLoadMoreRequested advanced, so a retry asks for it again.
                if (page > 1) page--;
                trackAdapter.loadMoreFail();
            }
        });

    }

    private void setupAdapters() {
        hotWordAdapter = new HotWordAdapter(hotWords);
        tagRecyclerView.setAdapter(hotWordAdapter);
        hotWordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //在这里加入搜索的动作
                g.a(((HotWord) hotWordAdapter.getData().get(position)).getSearchword());
                // The word makes the box non-empty, so the text watcher leaves the views alone.
                searchInput.setText(((HotWord) hotWordAdapter.getData().get(position)).getSearchword());
                ValidateUtils.moveCursorToEndSafe(searchInput);
                tracks.clear();
                // A tapped word is a new search, so paging starts over.
                page = 1;

                searchTracks(((HotWord) hotWordAdapter.getData().get(position)).getSearchword());
            }
        });

        // The adapter is given the tracks field itself, so clearing tracks clears its rows.
        trackAdapter = new TrackAdapter(getContext(), tracks);
        trackRecyclerView.setAdapter(trackAdapter);
        trackAdapter.setOnItemClickListener(new ContentItemClickListener(getActivity(),
                true, ""));
        // Reaching the end of the track list calls onLoadMoreRequested on this fragment.
        trackAdapter.setOnLoadMoreListener(this, trackRecyclerView);

    }

    private void loadFavourites(){
        favouriteCallback = new RequestCallback() {
            @Override
            public void onResponse(Object response) {
                // A reply arriving after the screen is gone is dropped.
                if (isActivityGone()) {
                    return;
                }
                // The response is cast to a list of MediaEntity; trackAdapter may still be null if
                // the views were not set up.
                List<MediaEntity> list = (List<MediaEntity>) response;
                if (trackAdapter != null) {
                    trackAdapter.setEntities(list);
                }
            }

            @Override
            public void onFail(int errCode, String errDesc) {
            }
        };
        SDKHelper.getInstance().queryFavouriteList(favouriteCallback);
    }

    /**
     * Needs the views set up, since trackAdapter is created in initViews.
     */
    public void setFavourites(List<MediaEntity> entities) {
        trackAdapter.addEntities(entities);
    }

    @Override
    protected void initData() {
        Map<String, String> params = new HashMap<>();
        // Asks for the top twenty hot words.
        params.put("top", "20");
        CommonRequest.getHotWords(params, new IDataCallBack<HotWordList>() {
            @Override
            public void onSuccess(HotWordList hotWordList) {
                // Appends to hotWords through the adapter, which was given that list.
                hotWordAdapter.addData(hotWordList.getHotWordList());
            }

            @Override
            public void onError(int code, String message) {
            }
        });

        loadFavourites();

    }

    /**
     * Null before the adapter exists; otherwise the adapter's own data list.
     */
    public List<Track> getTracks(){
        if(trackAdapter == null){
            return null;
        }
        return trackAdapter.getData();
    }

    @Override
    public void onClick(View v) {
        // Surrounding spaces are dropped; a blank entry shows a prompt instead of searching.
        keyword = searchInput.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            tracks.clear();
            // The adapter shares this list, so it is told the old rows are gone.
            trackAdapter.notifyDataSetChanged();
            page = 1;
            searchTracks(keyword);
        } else {
            g.a(getString(R.string.input_key_word_search));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(favouriteCallback);
    }

    private int page = 1;

    @Override
    public void onLoadMoreRequested() {
        // Advances the page searchTracks reads; its onError undoes this if that page fails.
        page++;
        searchTracks(lastQuery);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favourites are fetched again on each resume as well as in initData.
        loadFavourites();
    }
}
