/*
 * Shows a paged, vertically scrolling list of albums fetched through SDKHelper.queryAlbumList, and
 * opens an album's content when a row is tapped. newInstance packs the query into the arguments
 * Bundle, and initData unpacks it and requests the first page. Each load-more trigger from the
 * adapter calls loadNextPage again. currentPage is the shared page cursor: loadNextPage advances
 * it as it sends, the failure callback steps it back, and the success callback compares it with
 * the response's page number to decide whether more pages can be requested.
 */
package com.rallarix.robotrs20.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AlbumEntity;
import com.rallarix.robot.entity.AlbumListQueryType;
import com.rallarix.robot.entity.QueryAlbumListResp;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.BaseViewUrlHolder;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

public class CustomAlbumListFragmentEdu extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * initData reads these arguments back under the same keys; the query type is stored as
     * Serializable so it can be cast back to AlbumListQueryType there.
     */
    public static CustomAlbumListFragmentEdu newInstance(String title, int mainCategoryId, int subCategoryId, AlbumListQueryType type
    ) {
        Bundle args = new Bundle();
        args.putString("key_name", title);
        args.putInt("key_id", mainCategoryId);
        args.putInt("key_sub_id", subCategoryId);
        args.putSerializable("key_query_type", type);
        CustomAlbumListFragmentEdu fragment = new CustomAlbumListFragmentEdu();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each loadNextPage call replaces this callback, so onDestroy unregisters only the one created
     * last.
     */
    private RequestCallback<QueryAlbumListResp> albumListCallback;
    private int categoryId;
    private int subCategoryId;
    private AlbumEntityRecyclerAdapter adapter;
    /**
     * Zero-based page cursor that starts at the int default of zero, so the first request asks for
     * page 0 and leaves the cursor at 1.
     */
    private int currentPage;
    private AlbumListQueryType queryType;


    /**
     * Appends rather than replaces, so each page adds to the list the adapter already shows.
     */
    private void appendAlbums(QueryAlbumListResp resp) {
        List<AlbumEntity> albumEntities = resp.getDataList();
        adapter.addData(albumEntities);
    }

    private void loadNextPage() {
        albumListCallback = new RequestCallback<QueryAlbumListResp>() {
            @Override
            public void onResponse(QueryAlbumListResp response) {
                appendAlbums(response);
                int pageNum = response.getPageNum();
                // Example: if getPageNum returns 3, requests go out for pages 0, 1 and 2; after
                // the third, currentPage is 3, 3 < 3 is false, and loading ends.
                if (currentPage < pageNum) adapter.loadMoreComplete();
                else adapter.loadMoreEnd();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Steps back the index advanced below, so a retry asks for the same page.
                currentPage--;
                adapter.loadMoreFail();
            }
        };
        // The post-increment sends the current index and advances the cursor before any reply
        // arrives, which is why onFail has to undo it.
        SDKHelper.getInstance().queryAlbumList(queryType, categoryId, subCategoryId, currentPage++, albumListCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_himalaya_album_list_layout;
    }

    @Override
    protected void initViews(View rootView) {
        RecyclerView recyclerView = findView(rootView, R.id.album_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AlbumEntityRecyclerAdapter(getContext(), R.layout.item_album_list_layout);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The adapter triggers loading through this anonymous listener, which calls loadNextPage;
        // the fragment's own onLoadMoreRequested is not the one registered here.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        categoryId = bundle.getInt("key_id");
        subCategoryId = bundle.getInt("key_sub_id");
        queryType = (AlbumListQueryType) bundle.getSerializable("key_query_type");
        // The adapter field must already exist, since the callback writes into it when the first
        // page arrives.
        loadNextPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(albumListCallback);
    }

    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the fragment's adapter field rather than the adapter parameter; position
        // indexes that adapter's data list.
        AlbumEntity item = this.adapter.getData().get(position);
        ContentActivity.startAlbumContent(getContext(), item);
    }

    /**
     * 专辑列表的适配器
     */
    public class AlbumEntityRecyclerAdapter extends BaseQuickAdapter<AlbumEntity, BaseViewUrlHolder> {
        private final Context context;

        AlbumEntityRecyclerAdapter(Context context, int layoutResId) {
            super(layoutResId);
            this.context = context;
        }

        protected void bindAlbum(BaseViewUrlHolder holder, AlbumEntity albumEntity) {
            holder.setText(R.id.item_title_tv, albumEntity.getAlbumName());
            // getDimension returns the corner radius already converted to pixels, as a float.
            GlideUtils.display(context, albumEntity.getAlbumImg(), holder.getView(R.id.item_iv), true, context.getResources().getDimension(R.dimen.image_corner_radius));
        }

        @Override
        protected void convert(BaseViewUrlHolder holder, AlbumEntity item) {
            bindAlbum(holder, item);
        }
    }
}
