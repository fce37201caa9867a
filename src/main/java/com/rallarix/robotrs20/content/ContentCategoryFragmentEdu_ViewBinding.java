/*
 * ButterKnife binding that fills the fragment's mRecyclerView from the inflated view, failing if
 * R.id.recycler_view is absent, and clears it on unbind.
 */
package com.rallarix.robotrs20.content;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rallarix.robotrs20.y20cpro_edu.R;

public class ContentCategoryFragmentEdu_ViewBinding implements Unbinder {
  private ContentCategoryFragmentEdu target;

  @UiThread
  public ContentCategoryFragmentEdu_ViewBinding(ContentCategoryFragmentEdu target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentCategoryFragmentEdu target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
