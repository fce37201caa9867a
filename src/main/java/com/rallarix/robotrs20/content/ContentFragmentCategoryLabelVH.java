/*
 * Shows a section label row: the constructor binds mLabelTv through ButterKnife, and bind writes
 * the classify name of a second-level category entity into it.
 */
package com.rallarix.robotrs20.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rallarix.robot.entity.AlbumCategoryLevTwoEntity;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentCategoryLabelVH extends RecyclerView.ViewHolder {
    @BindView(R.id.label_tv)
    TextView mLabelTv;

    public ContentFragmentCategoryLabelVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(AlbumCategoryLevTwoEntity category) {
        mLabelTv.setText(category.getClassifyName());
    }
}
