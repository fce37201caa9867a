/*
 * Shows two tabs, each backed by one bundle of categories, and pages the selected bundle's entries
 * through a ViewPager, eight to a page in a four-column grid. setCategories stores the bundles and
 * picks a tab through onclick, which switches the tab and underline states and calls showPage.
 * showPage gives that bundle's list to CategoryPagerAdapter and sets the number of indicator dots.
 * The pager adapter builds one RecyclerView grid per page from a slice of the list, and a tap in a
 * grid opens either a deeper category screen or an album list.
 */
package com.rallarix.robotrs20.content;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;
import com.rallarix.robot.entity.AlbumCategoryLevThreeBundle;
import com.rallarix.robot.entity.AlbumCategoryLevTwoEntity;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.List;

public class ContentFragmentCategoryVpVH extends RecyclerView.ViewHolder {
    @BindView(R.id.content_vp)
    ViewPager mContentVp;
    @BindView(R.id.vp_indicator)
    PageIndicatorView mVpIndicator;
    @BindView(R.id.text1)
    TextView mTv1;
    @BindView(R.id.text2)
    TextView mTv2;
    @BindView(R.id.bottom_iv_1)
    View mBottomIv1;
    @BindView(R.id.bottom_iv_2)
    View mBottomIv2;

    private final Context context;
    private List<AlbumCategoryLevThreeBundle> categories;
    private CategoryPagerAdapter pagerAdapter;

    public ContentFragmentCategoryVpVH(View itemView) {
        super(itemView);
        context = itemView.getContext();
        ButterKnife.bind(this, itemView);
        // Tab one starts out selected, so the first non-empty data from setCategories shows bundle
        // 0.
        mTv1.setSelected(true);

        setupViewPager();
    }

    private void setupViewPager() {
        pagerAdapter = new CategoryPagerAdapter();
        mContentVp.setAdapter(pagerAdapter);
        // The indicator is tied to the pager so its dot follows swipes, and its animation is
        // turned off.
        mVpIndicator.setViewPager(mContentVp);
        mVpIndicator.setAnimationType(AnimationType.NONE);
    }

    private int calculatePageCount(int dataCount) {
        // Rounds dataCount / 8 up: 17 items give 2 + 1 = 3 pages, 16 give 2, and 0 give 0.
        return dataCount / 8 + (dataCount % 8 == 0 ? 0 : 1);
    }

    public void showPage(int index) {
        // A tab with no bundle behind it, such as index 1 when there is only one bundle, leaves
        // the pager unchanged. So does a call made before any data has arrived.
        if (categories == null || index >= categories.size()) return;
        List<AlbumCategoryLevTwoEntity> items = categories.get(index).getList();
        pagerAdapter.setItems(items);
        pagerAdapter.notifyDataSetChanged();
        // The dot count follows the same rule as getCount, so there is one dot for each page.
        mVpIndicator.setCount(calculatePageCount(items.size()));
    }

    /**
     * Only the first two bundles get tab labels. The selected tab shows its bundle again, or tab
     * one with bundle 0 when there is no second bundle. A null or empty list leaves the labels,
     * tabs and pager unchanged.
     */
    public void setCategories(List<AlbumCategoryLevThreeBundle> categories) {
        this.categories = categories;
        if (this.categories != null && this.categories.size() > 0) {
            onclick(mTv2.isSelected() && this.categories.size() > 1 ? mTv2 : mTv1);
            mTv1.setText(this.categories.get(0).getCategory().getTypeName());
            if (this.categories.size() > 1) {
                mTv2.setText(this.categories.get(1).getCategory().getTypeName());
            }
        }
    }

    @OnClick({R.id.text1, R.id.text2})
    public void onclick(View v) {
        // Only the two tab ids are handled. A view with any other id changes nothing.
        switch (v.getId()) {
            case R.id.text1:
                mTv1.setSelected(true);
                mTv2.setSelected(false);
                mBottomIv1.setVisibility(View.VISIBLE);
                mBottomIv2.setVisibility(View.GONE);
                showPage(0);
                break;
            case R.id.text2:
                mTv1.setSelected(false);
                mTv2.setSelected(true);
                mBottomIv1.setVisibility(View.GONE);
                mBottomIv2.setVisibility(View.VISIBLE);
                showPage(1);
                break;
        }
    }

    /**
     * This is a raw-typed quick adapter. convert casts every item to AlbumCategoryLevTwoEntity, so
     * only that type may be added to it.
     */
    private class CategoryGridAdapter extends BaseQuickAdapter {
        public CategoryGridAdapter(int layoutResId) {
            super(layoutResId);
        }

        protected void bindItem(BaseViewHolder holder, AlbumCategoryLevTwoEntity item) {
            String labelName = item.getClassifyName();
            String iconPath = item.getClassifyLogo();
            holder.setText(R.id.item_tv, labelName);
            // A null or empty logo path shows R.drawable.g instead of a remote icon.
            GlideUtils.display(mContext, TextUtils.isEmpty(iconPath) ? R.drawable.g : iconPath, holder.getView(R.id.item_iv));//加载分类的图标
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            bindItem(helper, (AlbumCategoryLevTwoEntity) item);
        }
    }

    private class CategoryPagerAdapter extends PagerAdapter {

        /**
         * Holds the current bundle's full list. Each page shows a window of up to eight entries
         * from it.
         */
        List<AlbumCategoryLevTwoEntity> items;

        public void setItems(List<AlbumCategoryLevTwoEntity> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // With no list set there are zero pages.
            return items == null ? 0 : calculatePageCount(items.size());
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and rebuild every live page on
            // notifyDataSetChanged, so switching tabs also replaces pages already on screen.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Example: page 2 of 19 items has start 16 and end min(24, 19) = 19, so it holds
            // indices 16 to 18.
            int start = position * 8;
            int end = Math.min(start + 8, items.size());
            final List<AlbumCategoryLevTwoEntity> pageItems = items.subList(start, end);

            // The view is inflated without a parent and added by hand. Its root has to be a
            // RecyclerView, since it is cast to one below.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_content_recycler_view, null, false);
            container.addView(view);
            CategoryGridAdapter labelAdapter = new CategoryGridAdapter(R.layout.item_gridview_layout);
            RecyclerView labelRecyclerView = (RecyclerView) view;
            // Four columns with at most eight items per page gives at most two rows.
            labelRecyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 4, GridLayoutManager.VERTICAL, false));
            labelRecyclerView.setAdapter(labelAdapter);
            labelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {//设置标签的点击事件
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The click position counts from the start of this page's grid, so it indexes
                    // pageItems and not the full items list.
                    AlbumCategoryLevTwoEntity entity = pageItems.get(position);
                    String name = entity.getClassifyName();
                    int id = entity.getClassifyId();

                    if (entity.isHavesub())
                        ContentActivity.startCategory(context, name, id);//跳转到下一级分类界面
                    else
                        ContentActivity.startAlbumListByType(context, name, id);//跳转到作品列表
                }
            });
            labelAdapter.addData(pageItems);
            labelAdapter.notifyDataSetChanged();
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so comparing identity is
            // enough here.
            return view == object;
        }
    }

}
