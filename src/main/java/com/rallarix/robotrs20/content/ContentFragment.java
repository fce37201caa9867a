/*
 * Shows a scrolling content home page: a head row with a fixed image banner, a search entry, a
 * more link, a button and a paged grid of content types, followed by one row per recommended
 * category with up to three albums. initData starts three SDKHelper queries whose callbacks push
 * results into the single RecommendAdapter: content types go to the head row's pager, the category
 * list sets the row count, and one album query per category fills the rows as answers arrive.
 * Every tap ends in a ContentActivity launch, and onDestroy unregisters the callbacks held in
 * fields.
 */
package com.rallarix.robotrs20.content;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AlbumEntity;
import com.rallarix.robot.entity.ContentBannerEntity;
import com.rallarix.robot.entity.ContentTypeResponse;
import com.rallarix.robot.entity.RecommendCategoryData;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.loader.GlideImageLoader;
import com.rallarix.robotrs20.loader.GlideUtils;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentFragment extends BaseFragment {
    /**
     * Looked up in initViews before initRefresh, which sets its colors and listener.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from a pull-to-refresh until its one-second delay ends; refresh events in that window
     * are dropped.
     */
    private boolean isRefreshing;

    /**
     * Created in initViews; every query callback calls into it, so it must exist before any
     * response is handled.
     */
    private RecommendAdapter adapter;
    /**
     * Kept in fields so onDestroy can pass them to SDKHelper.unregisterCallback.
     */
    private RequestCallback<List<RecommendCategoryData>> recommendCategoryCallback;
    private RequestCallback<List<AlbumEntity>> recommendItemCallback;
    private RequestCallback<ContentTypeResponse> contentTypeCallback;

    @Override
    protected int getLayoutId() {
        return R.layout.content_fragment_layout;
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        swipeRefreshLayout = findView(v, R.id.swipe_refresh_layout);
        // initRefresh reads swipeRefreshLayout, so the lookup above must come first.
        initRefresh();
        adapter = new RecommendAdapter();
        RecyclerView recyclerView = findView(v, R.id.album_recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initData() {
        // The two loads only meet in the adapter: content types feed the head row, recommendations
        // the rows after it.
        loadContentTypes();
        loadRecommendations();
    }

    private void loadContentTypes() {
        contentTypeCallback = new RequestCallback<ContentTypeResponse>() {
            @Override
            public void onResponse(ContentTypeResponse result) {
                LogUtils.a("result: %s", result.toString());
                List<ContentBannerEntity> banners = result.getDataList();
                // The head row rebinds on this notifyDataSetChanged and hands the list to its
                // pager, which splits it into grid pages of eight.
                adapter.setBanners(banners);
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        };

        SDKHelper.getInstance().queryContentType(0, contentTypeCallback);
    }


    /**
     * Lists the head row at position 0 and one row per recommended category after it, so category
     * i sits at position i + 1. Categories, banners and albums arrive separately, and each setter
     * refreshes the whole list.
     */
    class RecommendAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<RecommendCategoryData> categories;
        /**
         * Album lists keyed by recommend type id; a second list for the same id replaces the
         * first.
         */
        private Map<Integer, List<AlbumEntity>> albumsByType = new LinkedHashMap<>(8);
        private List<ContentBannerEntity> banners;

        private final static int VIEW_TYPE_HEAD = 0;
        private final static int VIEW_TYPE_RECOMMEND = 1;

        public void putAlbums(int typeId, List<AlbumEntity> albums) {
            albumsByType.put(typeId, albums);
            notifyDataSetChanged();
        }

        public void setCategories(List<RecommendCategoryData> categories) {
            this.categories = categories;
            notifyDataSetChanged();
        }

        public void setBanners(List<ContentBannerEntity> banners) {
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // With no categories yet only the head row shows; with 4 categories there are 5 rows.
            return categories == null ? 1 : 1 + categories.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) return VIEW_TYPE_HEAD;
            else return VIEW_TYPE_RECOMMEND;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof RecommendVH) {
                RecommendVH recommendVH = (RecommendVH) holder;
                // 分类数据从 adapter 中 position - 1 开始
                RecommendCategoryData category = categories.get(position - 1);
                // 绑定布局
                recommendVH.mRecommendGroupTitle.setText(category.getTypeName());
                // The listener is replaced on every bind, so a recycled row opens its current
                // category, with the more option on.
                recommendVH.mRecommendGroupMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContentList(category.getTypeName(), category.getRecommendTypeId(), true);
                    }
                });

                // 绑定图片加载
                final List<AlbumEntity> albums = albumsByType.get(category.getRecommendTypeId());
                // Slots without an album of this type are hidden, so a recycled holder shows none
                // of its previous category's albums.
                for (int i = 0; i < 3; i++) {
                    // albums is null until that category's album query answers, so a row can be
                    // bound before its albums exist; INVISIBLE keeps a hidden slot's space in the
                    // row.
                    recommendVH.itemViews.get(i).setVisibility(albums != null && i < albums.size() ? View.VISIBLE : View.INVISIBLE);
                }
                // With no albums every slot is already hidden, so binding stops here.
                if (albums == null) return;
                // RecommendVH has three fixed slots. With 5 albums the first 3 are shown; with 2
                // albums only slots 0 and 1 are filled and shown.
                for (int i = 0; i < Math.min(3, albums.size()); i++) {
                    final AlbumEntity entity = albums.get(i);
                    // Passes the cover url, the slot's image view, true and the
                    // image_corner_radius dimension to GlideUtils.display; context is the one
                    // saved in onCreateViewHolder.
                    GlideUtils.display(context, entity.getAlbumImg(),
                            recommendVH.itemCovers.get(i),
                            true, getResources().getDimension(R.dimen.image_corner_radius));
                    recommendVH.itemTitles.get(i).setText(entity.getAlbumName());
                    // Each slot's listener captures its own entity, so slot 1 opens album 1 even
                    // after the loop moves on.
                    recommendVH.itemViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openAlbum(entity.getAlbumId(), entity.getAlbumName(), entity.getAlbumImg(), entity.getCount());
                        }
                    });
                }
            } else {
                // Position 0 is always the head; banners may still be null here, which the head
                // and its pager treat as zero entries.
                HeadVH headVH = (HeadVH) holder;
                headVH.setBanners(banners);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Saved for onBindViewHolder, which only runs on holders this method has created.
            context = parent.getContext();
            if (viewType == VIEW_TYPE_HEAD) {
                View headView = LayoutInflater.from(context).inflate(R.layout.item_content_fragment_head, parent, false);
                return new HeadVH(headView);
            } else {
                View recommendView = LayoutInflater.from(context).inflate(R.layout.item_recomment, parent, false);
                return new RecommendVH(recommendView);
            }
        }
    }

    /**
     * Head row holder. Its three clickable views share one listener, and onClick tells them apart
     * by view id.
     */
    class HeadVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.banner)
        Banner mBanner;
        @BindView(R.id.search_content_tv)
        TextView mSearchContentTv;
        @BindView(R.id.search_content)
        LinearLayout mSearchContent;
        @BindView(R.id.more_tv)
        TextView mMoreTv;
        @BindView(R.id.content_vp)
        ViewPager mContentVp;
        @BindView(R.id.vp_indicator)
        PageIndicatorView mVpIndicator;
        @BindView(R.id.himalaya_btn)
        ImageView mHimalayaBtn;
        private ContentPagerAdapter pagerAdapter;

        public HeadVH(View itemView) {
            super(itemView);
            // Binding must come first: initBanner, initPager and the listener calls below read the
            // bound fields, which are null until then.
            ButterKnife.bind(this, itemView);
            initBanner();
            initPager();
            mMoreTv.setOnClickListener(this);
            mSearchContent.setOnClickListener(this);
            mHimalayaBtn.setOnClickListener(this);
        }


        private void initBanner() {
            // The banner shows three local drawables, not server data; click positions 0, 1 and 2
            // match banner4, banner3 and banner2 in the order they are added.
            mBanner.setImageLoader(new GlideImageLoader());
            List<Integer> images = new ArrayList<>();
            images.add(R.drawable.banner4);
            images.add(R.drawable.banner3);
            images.add(R.drawable.banner2);
            mBanner.setImages(images);
            mBanner.start();
            mBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    String typeName = null;
                    int typeId = 0;
                    // Maps the clicked slide to a fixed title and type id, e.g. position 1 opens
                    // the list with type id 4; any other position leaves typeName null and opens
                    // nothing.
                    switch (position) {
                        case 0:
                            typeName = "儿歌";
                            typeId = 1;
                            break;
                        case 1:
                            typeName = "国学";
                            typeId = 4;
                            break;
                        case 2:
                            typeName = "故事";
                            typeId = 2;
                            break;
                        default:
                            break;
                    }
                    if (typeName != null) {
                        openContentList(typeName, typeId, false);
                    }
                }
            });
        }

        private void initPager() {
            // The pager starts with an adapter holding no entries, so it has zero pages until
            // setBanners.
            pagerAdapter = new ContentPagerAdapter();
            mContentVp.setAdapter(pagerAdapter);
            // The indicator follows the pager's page changes; NONE switches off its transition
            // animation.
            mVpIndicator.setViewPager(mContentVp);
            mVpIndicator.setAnimationType(AnimationType.NONE);
        }

        /**
         * Called on each head bind with the RecommendAdapter's current list, which may be null.
         */
        public void setBanners(List<ContentBannerEntity> banners) {
            pagerAdapter.setBanners(banners);
            pagerAdapter.notifyDataSetChanged();
            mVpIndicator.setCount(banners == null ? 0 : banners.size());
        }

        @Override
        public void onClick(View v) {
            // Search and the button both open ContentActivity, told what to show through the
            // content_type extra; more opens the category screen.
            switch (v.getId()) {
                case R.id.more_tv:
                    openMore();
                    break;
                case R.id.search_content:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("content_type", ContentType.CUSTOM_ALBUM_SEARCH);
                    ActivityNavigator.startActivityWithOptionalFinish(getActivity(), ContentActivity.class, "no_finish", bundle);
                    break;
                case R.id.himalaya_btn:
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("content_type", ContentType.HIMALAYA);
                    ActivityNavigator.startActivityWithOptionalFinish(getActivity(), ContentActivity.class, "not_finish", bundle1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds one category row. The three lists collect slot 0, 1 and 2 of each kind in index order,
     * so onBindViewHolder can fill slots in a loop.
     */
    class RecommendVH extends RecyclerView.ViewHolder {

        @BindView(R.id.recommend_group_title)
        TextView mRecommendGroupTitle;
        @BindView(R.id.recommend_group_more)
        TextView mRecommendGroupMore;
        @BindView(R.id.recommend_item_cover_0)
        ImageView mRecommendItemCover0;
        @BindView(R.id.recommend_item_title_0)
        TextView mRecommendItemTitle0;
        @BindView(R.id.recommend_item_0)
        LinearLayout mRecommendItem0;
        @BindView(R.id.recommend_item_cover_1)
        ImageView mRecommendItemCover1;
        @BindView(R.id.recommend_item_title_1)
        TextView mRecommendItemTitle1;
        @BindView(R.id.recommend_item_1)
        LinearLayout mRecommendItem1;
        @BindView(R.id.recommend_item_cover_2)
        ImageView mRecommendItemCover2;
        @BindView(R.id.recommend_item_title_2)
        TextView mRecommendItemTitle2;
        @BindView(R.id.recommend_item_2)
        LinearLayout mRecommendItem2;
        public List<View> itemViews;
        public List<ImageView> itemCovers;
        public List<TextView> itemTitles;

        public RecommendVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The order of the adds below fixes each slot's index; each list must end with exactly
            // three views, as the bind loops index 0 to 2.
            itemViews = new ArrayList<>();
            itemCovers = new ArrayList<>();
            itemTitles = new ArrayList<>();
            itemViews.add(mRecommendItem0);
            itemViews.add(mRecommendItem1);
            itemViews.add(mRecommendItem2);
            itemCovers.add(mRecommendItemCover0);
            itemCovers.add(mRecommendItemCover1);
            itemCovers.add(mRecommendItemCover2);
            itemTitles.add(mRecommendItemTitle0);
            itemTitles.add(mRecommendItemTitle1);
            itemTitles.add(mRecommendItemTitle2);
        }
    }

    /**
     * Pages the content types PAGE_SIZE at a time. Each page is a 4-column grid, so a full page
     * is two rows of four.
     */
    private class ContentPagerAdapter extends PagerAdapter {
        private final static int PAGE_SIZE = 8;

        /**
         * Content type entries for all pages; null until the first setBanners, which gives zero
         * pages.
         */
        List<ContentBannerEntity> banners;

        public void setBanners(List<ContentBannerEntity> banners) {
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the RecyclerView returned by instantiateItem, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Rounds up to whole pages: 19 entries give 19 / 8 = 2 plus 1 for the remainder, 3
            // pages; 16 give exactly 2; an empty list gives 0.
            return banners == null ? 0 : banners.size() / PAGE_SIZE + (banners.size() % PAGE_SIZE != 0 ? 1 : 0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page 2 of 19 entries covers start 16 to end min(24, 19) = 19, three entries; earlier
            // pages hold eight each.
            int start = position * PAGE_SIZE;
            int end = Math.min(start + PAGE_SIZE, banners.size());
            // subList is a view backed by banners, not a copy.
            List<ContentBannerEntity> showBanners = banners.subList(start, end);
            RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.item_content_recycler_view, null, false);
            container.addView(recyclerView);
            ContentTypeAdapter adapter = new ContentTypeAdapter(R.layout.item_gridview_layout);
            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 4, GridLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // This position is inside the page's own grid and the entry comes from that
                    // page's adapter, so no page offset is needed.
                    ContentBannerEntity bannerEntity = (ContentBannerEntity) adapter.getItem(position);
                    if (bannerEntity == null) return;
                    String title = bannerEntity.getTypeName();
                    int type = bannerEntity.getContentTypeId();
                    openContentList(title, type, false);
                }
            });
            adapter.addData(showBanners);
            adapter.notifyDataSetChanged();
            return recyclerView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the view itself, matching what instantiateItem returns.
            return view == object;
        }
    }

    private class ContentTypeAdapter extends BaseQuickAdapter<ContentBannerEntity, BaseViewHolder> {
        public ContentTypeAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContentBannerEntity item) {
            bindTypeItem(helper, item);
        }

        /**
         * Shows the type name and loads its logo; an empty or null logo url falls back to the
         * R.drawable.g image.
         */
        protected void bindTypeItem(BaseViewHolder helper, ContentBannerEntity item) {
            String title = item.getTypeName();
            String imgUrl = item.getTypeLogo();
            helper.setText(R.id.item_tv, title);
            GlideUtils.display(mContext, TextUtils.isEmpty(imgUrl) ? R.drawable.g : imgUrl, helper.getView(R.id.item_iv));
        }
    }


    private void openMore() {
        ContentActivity.startCategory(getContext(), "", 0);
    }

    /**
     * Rebuilds an AlbumEntity from the four fields the slot captured and opens its content in
     * ContentActivity.
     */
    private void openAlbum(int id, String name, String cover, int count) {
        AlbumEntity entity = new AlbumEntity();
        entity.setAlbumId(id);
        entity.setAlbumName(name);
        entity.setAlbumImg(cover);
        entity.setCount(count);
        ContentActivity.startAlbumContent(getContext(), entity);
    }

    /**
     * showMore is true only from a recommend row's more link; banner slides and type grid cells
     * pass false. The 0 and null arguments are fixed.
     */
    private void openContentList(String title, int type, boolean showMore) {
        ContentActivity.startAlbumList(getContext(), title, type, 0,
                null, showMore);
    }

    private void initRefresh() {
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_primary_blue));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh reloads nothing: it shows the spinner for 1000 ms, then hides it.
                // The flag drops refresh events while a delay is pending.
                if (isRefreshing) return;
                isRefreshing = true;
                // The Handler binds to the looper of the thread running onRefresh, the UI thread,
                // so the reset runs there too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        isRefreshing = false;
                    }
                }, 1000);
            }
        });
    }

    private void loadRecommendations() {
        recommendCategoryCallback = new RequestCallback<List<RecommendCategoryData>>() {
            @Override
            public void onResponse(List<RecommendCategoryData> result) {
                LogUtils.a(className, "load recommend category data: " + (new Gson()).toJson(result));
                // A null list leaves the rows as they were.
                if (result == null) return;
                // Rows appear right away with all album slots hidden; each fills in when its own
                // query answers.
                adapter.setCategories(result);
                // 加载分类下的内容
                for (RecommendCategoryData category : result) {
                    // A final local, so each callback below keeps its own type id and answers
                    // arriving in any order land under the right key.
                    final int typeId = category.getRecommendTypeId();
                    recommendItemCallback = new RequestCallback<List<AlbumEntity>>() {
                        @Override
                        public void onResponse(List<AlbumEntity> result) {
                            // A null result stores null, which the row treats as no albums and
                            // hides all three slots.
                            adapter.putAlbums(typeId, result);
                        }

                        @Override
                        public void onFail(int errorCode, String message) {
                            LogUtils.a(className, "load recommend item data fail: " + message);
                        }
                    };
                    SDKHelper.getInstance().queryRecommendItemData(typeId, recommendItemCallback);
                }
            }

            @Override
            public void onFail(int errorCode, String message) {
                LogUtils.a(className, "load recommend category data fail: " + message);
            }
        };
        SDKHelper.getInstance().queryRecommendCategoryData(recommendCategoryCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(recommendCategoryCallback);
        SDKHelper.getInstance().unregisterCallback(recommendItemCallback);
        SDKHelper.getInstance().unregisterCallback(contentTypeCallback);
    }
}
