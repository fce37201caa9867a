/*
 * A row with a single button that starts ContentActivity with a fixed content-type extra; the
 * holder has no data to bind.
 */
package com.rallarix.robotrs20.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rallarix.robotrs20.constant.ContentType;
import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentFragmentHMVH extends RecyclerView.ViewHolder {
    private final Context context;

    public ContentFragmentHMVH(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // The holder has no bound fields, so ButterKnife.bind here only hooks up the button click.
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.himalaya_btn)
    public void onClick() {
        Bundle extras = new Bundle();
        extras.putSerializable("content_type", ContentType.HIMALAYA);
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }
}
