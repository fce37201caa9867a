/*
 * Shows a grid of content categories and opens an album list for the tapped one. categoryId starts
 * at -1 and nothing in this class changes it, so initData goes down the content-type branch; the
 * other branch turns recommended albums into ContentBannerEntity items. Either response replaces
 * banners and hands it to the BannerAdapter, and clicks index back into that same list. Both SDK
 * callbacks are unregistered in onDestroy.
 */
package com.rallarix.robotrs20.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rallarix.robot.SDKHelper;
import com.rallarix.robot.entity.AlbumEntity;
import com.rallarix.robot.entity.ContentBannerEntity;
import com.rallarix.robot.entity.ContentTypeResponse;
import com.rallarix.robot.net.RequestCallback;
import com.rallarix.robotrs20.adapter.BannerAdapter;
import com.rallarix.robotrs20.content.ContentActivity;
import com.rallarix.robotrs20.y20cpro_edu.R;

import java.util.ArrayList;
import java.util.List;

public class ContentCategoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private BannerAdapter adapter;
    //-1表示内容分类
    private int categoryId = -1;

    /**
     * Shared by the adapter and onItemClick. It is null until the first response arrives, so the
     * adapter starts with no items.
     */
    private List<ContentBannerEntity> banners;

    private RequestCallback<List<AlbumEntity>> albumCallback;
    private RequestCallback<ContentTypeResponse> contentTypeCallback;

    private void loadAlbumCategories() {
        albumCallback = new RequestCallback<List<AlbumEntity>>() {
            @Override
            public void onResponse(List<AlbumEntity> albumEntities) {
                // A null list leaves the grid as it was.
                if (albumEntities == null) {
                    return;
                }

                banners = new ArrayList<>();
                // Each album becomes one banner. Its type id, image and name map to the content
                // type id, logo and type name, so clicks treat albums and content types the same
                // way.
                for (AlbumEntity entity : albumEntities) {
                    ContentBannerEntity contentBannerEntity = new ContentBannerEntity();
                    contentBannerEntity.setContentTypeId(entity.getTypeId());
                    contentBannerEntity.setTypeLogo(entity.getAlbumImg());
                    contentBannerEntity.setTypeName(entity.getAlbumName());
                    banners.add(contentBannerEntity);
                }
                adapter.setItems(banners);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) {

            }
        };
        SDKHelper.getInstance().queryRecommendItemData(categoryId, albumCallback);
    }

    private void loadContentTypes() {
        contentTypeCallback = new RequestCallback<ContentTypeResponse>() {
            @Override
            public void onResponse(ContentTypeResponse contentTypeResponse) {
                // The response list replaces banners as it is, so onItemClick indexes the same
                // list that the grid shows.
                banners = contentTypeResponse.getDataList();
                adapter.setItems(banners);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) {

            }
        };
        SDKHelper.getInstance().queryContentType(0L, contentTypeCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_content_category;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        gridView = findView(view, R.id.category_grid);
        gridView.setOnItemClickListener(this);
        // banners is still null at this point because no request has run yet; the callbacks supply
        // the items later.
        adapter = new BannerAdapter(getContext(), banners, R.layout.item_gridview_layout);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        if (categoryId == -1) {
            loadContentTypes();
        } else {
            loadAlbumCategories();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // initData runs only one loader, so at most one of these two callbacks was ever created.
        SDKHelper.getInstance().unregisterCallback(contentTypeCallback);
        SDKHelper.getInstance().unregisterCallback(albumCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes banners directly. For example, tapping the third cell opens the album
        // list for banners.get(2), using its type name as the title and its content type id.
        ContentBannerEntity entity = banners.get(position);
        ContentActivity.startAlbumList(getContext(), entity.getTypeName(), entity.getContentTypeId(), 0, null, false);
    }
}
