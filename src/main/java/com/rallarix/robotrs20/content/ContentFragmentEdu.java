/*
 * Shows the education content page: a four-column grid fed by ContentFragmentAdapter, inside a
 * pull-to-refresh layout, with a search button. initViews builds the views and the adapter.
 * initData then sends two SDK queries: the type-category data goes to setVpBundles and the
 * age-category data goes to setBundles. Nothing here fixes the order in which the two responses
 * arrive. Both callbacks write to the adapter, so the adapter must exist before either response
 * comes back. The callbacks are kept in fields so that onDestroy can unregister them.
 */
package com.rallarix.robotrs20.content;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.LogUtils;
import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AgeCategoryResp;
import com.rallarix.robot.entity.TypeCategoryResp;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.fragment.BaseFragment;
import com.rallarix.robotrs20.utils.ActivityNavigator;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentEdu extends BaseFragment {
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.album_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Set while the refresh spinner is showing. Any further pull during that second is ignored.
     */
    private boolean refreshing;
    private ContentFragmentAdapter adapter;

    private RequestCallback<TypeCategoryResp> typeCallback;
    private RequestCallback<AgeCategoryResp> ageCallback;

    // items of view type 4 take one column, all others span the full row
    private int spanSizeFor(int pos) {
        // With four columns, four type-4 items fill one row.
        return adapter.getItemViewType(pos) == 4 ? 1 : 4;
    }

    private void setupSwipeRefresh() {
        mSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.color_primary_blue));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only shows the spinner for one second and then hides it. This listener
                // reloads no data.
                if (refreshing) return;
                refreshing = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        refreshing = false;
                    }
                }, 1 * 1000);
            }
        });
    }

    private void loadTypeCategories() {
        typeCallback = new RequestCallback<TypeCategoryResp>() {
            public void onSuccess(TypeCategoryResp response) {
                LogUtils.a(response);
                // A null response is only logged, and the adapter keeps whatever it showed before.
                if (response != null)
                    adapter.setVpBundles(response.getData());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // A failure is only logged, and the page is left as it was.
                LogUtils.a(errMsg);
            }

            @Override
            public void onResponse(TypeCategoryResp response) {
                onSuccess(response);
            }
        };
        SDKHelper.getInstance().queryTypeCategoryData(typeCallback);
    }

    private void loadAgeCategories() {
        ageCallback = new RequestCallback<AgeCategoryResp>() {
            public void onSuccess(AgeCategoryResp response) {
                LogUtils.a(response);
                if (response != null)
                    adapter.setBundles(response.getData());
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtils.a(errMsg);
            }

            @Override
            public void onResponse(AgeCategoryResp response) {
                onSuccess(response);
            }
        };
        SDKHelper.getInstance().queryAgeCategoryData(ageCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.content_fragment_layout_edu;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        ButterKnife.bind(this, view);
        setupSwipeRefresh();

        adapter = new ContentFragmentAdapter();
        mRecyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spanSizeFor(position);
            }
        };
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        // The adapter is given the same span count of 4 as the layout manager.
        adapter.setSpanCount(4);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData() {
        loadTypeCategories();
        loadAgeCategories();
    }

    @OnClick(R.id.search_iv)
    public void onClick() {
        Bundle extras = new Bundle();
        // Opens ContentActivity in album search mode, passing the extras together with the
        // "no_finish" key to the navigator.
        extras.putSerializable("content_type", ContentType.CUSTOM_ALBUM_SEARCH);
        ActivityNavigator.startActivityWithOptionalFinish(getActivity(), ContentActivity.class, "no_finish", extras);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKHelper.getInstance().unregisterCallback(typeCallback);
        SDKHelper.getInstance().unregisterCallback(ageCallback);
    }
}
