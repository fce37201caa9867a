/*
 * Shows the categories under one classify id as a four-column grid and opens the album list for
 * the tapped one. newInstance stores the id in the arguments. initData reads it back and calls
 * SDKHelper.queryCategoryLevTwoData, and the response fills both the categories field and the
 * adapter. A click indexes categories by the adapter position, so the two have to hold the same
 * items in the same order. The request callback is unregistered in onDestroy.
 */
package com.rallarix.robotrs20.content;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AlbumCategoryLevOneEntity;
import com.rallarix.robot.entity.AlbumListQueryType;
import com.rallarix.robot.entity.QueryCategoryLevOneListResp;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

public class ContentCategoryFragmentEdu extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private CategoryAdapter adapter;
    /**
     * Held in a field so that onDestroy can unregister it from SDKHelper.
     */
    private RequestCallback<QueryCategoryLevOneListResp> categoryCallback;
    /**
     * The list used for click lookups; it is set from each response's data.
     */
    private List<AlbumCategoryLevOneEntity> categories;

    public static ContentCategoryFragmentEdu newInstance(int classifyId) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_classify_id", classifyId);
        ContentCategoryFragmentEdu fragment = new ContentCategoryFragmentEdu();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_content_category_edu;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ButterKnife.bind(this, view);
        // Every grid cell inflates item_gridview_layout and is filled by convert.
        adapter = new CategoryAdapter(R.layout.item_gridview_layout);
        mRecyclerView.setAdapter(adapter);
        // Four cells per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The id comes from newInstance; if the argument is missing it falls back to 0.
        int classifyId = getArguments().getInt("key_classify_id", 0);
        categoryCallback = new RequestCallback<QueryCategoryLevOneListResp>() {
            @Override
            public void onResponse(QueryCategoryLevOneListResp response) {
                handleCategories(response);
            }

            @Override
            public void onFail(int statusCode, String errMsg) {

            }
        };
        SDKHelper.getInstance().queryCategoryLevTwoData(
                classifyId,
                categoryCallback
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(categoryCallback);
    }

    private void handleCategories(QueryCategoryLevOneListResp response) {
        // The same list is stored and also appended to the adapter, and notifyDataSetChanged then
        // redraws the grid.
        this.categories = response.getData();
        adapter.addData(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // The clicked category supplies the title, the classify id and the sub-classify id; the
        // query type is always BY_TYPE and isRecommend is false.
        AlbumCategoryLevOneEntity entity = categories.get(position);
        ContentActivity.startAlbumList(getContext(),entity.getSubClassifyName(),entity.getClassifyId(),entity.getSubClassifyId(), AlbumListQueryType.BY_TYPE,false);
    }

    private class CategoryAdapter extends BaseQuickAdapter<AlbumCategoryLevOneEntity, BaseViewHolder> {

        public CategoryAdapter(int layoutResId) {
            super(layoutResId);
        }

        /**
         * The cell shows the sub-classify name. A null or empty logo URL makes TextUtils.isEmpty
         * true, so GlideUtils gets R.drawable.g instead of a URL.
         */
        protected void bindCategory(BaseViewHolder viewHolder, AlbumCategoryLevOneEntity categoryEntity) {
            String title = categoryEntity.getSubClassifyName();
            String imageUrl = categoryEntity.getSubClassifyLogo();

            viewHolder.setText(R.id.item_tv,title);
            GlideUtils.display(mContext, TextUtils.isEmpty(imageUrl) ?
                            R.drawable.g : imageUrl,
                    viewHolder.getView(R.id.item_iv));
        }

        @Override
        protected void convert(BaseViewHolder helper, AlbumCategoryLevOneEntity item) {
            bindCategory(helper,item);
        }
    }
}
