/*
 * Assigns GiftsDialog's c1, c2 and mViewPager fields from the views with ids c1, c2 and view_pager
 * in source. Each view is found as a required view and cast to its field's type. unbind sets all
 * three fields back to null, releasing the views held by the activity.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class GiftsDialog$$ViewBinder<T extends com.rallenix.local.activities.dialogs.GiftsDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.c1, "field 'c1'");
    target.c1 = finder.castView(view, R.id.c1, "field 'c1'");
    view = finder.findRequiredView(source, R.id.c2, "field 'c2'");
    target.c2 = finder.castView(view, R.id.c2, "field 'c2'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.c1 = null;
    target.c2 = null;
    target.mViewPager = null;
  }
}
