/*
 * Searches albums by keyword and lists them in a RecyclerView through AlbumAdapter, while keeping
 * the adapter's favourite marks in step. initViews builds the list, the search box and the button,
 * then initData and onResume each fetch the favourite list and pass it to resetSelectedMedia.
 * Pressing the search button trims the keyword, clears albumList and queries the current page, and
 * the response replaces the shown albums. Clearing the search box empties the list, and onDestroy
 * unregisters both request callbacks.
 */
package com.rallarix.robotrs20.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AlbumContentEntity;
import com.rallarix.robot.entity.AlbumContentResp;
import com.rallarix.robot.entity.MediaEntity;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.AlbumAdapter;
import com.rallarix.robotrs20.adapter.ContentItemClickListener;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMoreFragment extends BaseFragment implements View.OnClickListener {
    private EditText searchInput;
    private TextView searchButton;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private String keyword;
    private RequestCallback favouriteCallback;
    /**
     * When the box becomes empty, the list is cleared and the adapter is handed the emptied list;
     * typing text starts no search by itself.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                albumList.clear();
                adapter.addData(albumList);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * 专辑列表
     */
    private List<AlbumContentEntity> albumList = new ArrayList<>();
    /**
     * Page number sent with each query; it starts at 1.
     */
    int page = 1;

    private RequestCallback<AlbumContentResp> albumCallback;

    private void searchAlbum(String key) {
        // A null data list shows a no-data toast and keeps the current list; otherwise albumList
        // is cleared and the result is handed to the adapter. onFail does nothing, so a failed
        // search leaves the list as it was.
        albumCallback = new RequestCallback<AlbumContentResp>() {
            @Override
            public void onResponse(AlbumContentResp response) {
                List<AlbumContentEntity> result = response.getDataList();
                if (result == null) {
                    ToastUtils.a(R.string.no_data);
                    return;
                }
                albumList.clear();
                adapter.addData(result);
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        };
        SDKHelper.getInstance().queryAlbumContent(key, page, albumCallback);
    }

    private void loadFavourites() {
        favouriteCallback = new RequestCallback<List<MediaEntity>>() {
            @Override
            public void onResponse(List<MediaEntity> result) {
                // Drops the result once isActivityGone reports true, and also when the adapter has
                // not been built yet.
                if (isActivityGone()) {
                    return;
                }
                if (adapter != null) {
                    adapter.resetSelectedMedia(result);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        };
        SDKHelper.getInstance().queryFavouriteList(favouriteCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_more_layout;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        searchInput = findView(root, R.id.search_input_et);
        searchInput.addTextChangedListener(textWatcher);
        searchButton = findView(root, R.id.search_btn);
        searchButton.setOnClickListener(this);
        recyclerView = findView(root, R.id.track_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new AlbumAdapter(getContext(), albumList, R.layout.item_album_content_layout);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ContentItemClickListener(getActivity(), false, ""));
    }

    /**
     * Delegates to the adapter, so it must be called after initViews has built it.
     */
    public void addMedia(List<MediaEntity> selectedMediaList) {
        adapter.addSelectedMedia(selectedMediaList);
    }

    @Override
    protected void initData() {
        super.initData();
        loadFavourites();
    }

    /**
     * Returns null before initViews has built the adapter.
     */
    public List<AlbumContentEntity> getAlbumList(){
        if (adapter != null){
            return adapter.getData();
        }else{
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // Empty or blank input only shows a toast; otherwise the old list is cleared
                // before the request starts.
                keyword = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtils.a(getString(R.string.input_key_word_search));
                    return;
                }
                albumList.clear();
                searchAlbum(keyword);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(favouriteCallback);
        SDKHelper.getInstance().unregisterCallback(albumCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches favourites each time the fragment resumes, so the marks follow the latest
        // favourite list; initData has already loaded them once.
        loadFavourites();
    }
}
