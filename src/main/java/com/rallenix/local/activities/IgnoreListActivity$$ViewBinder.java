/*
 * Connects the three views of the ignore-list layout to their fields. bind finds each view by id
 * in the source, casts it to the field's type and assigns it to the target. unbind sets those
 * fields back to null so the activity no longer holds the views.
 */
package com.rallenix.local.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class IgnoreListActivity$$ViewBinder<T extends IgnoreListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the view in the error ButterKnife raises when the id is
    // not found.
    view = finder.findRequiredView(source, R.id.tv_no_ignores, "field 'tv_no_ignores'");
    target.tv_no_ignores = finder.castView(view, R.id.tv_no_ignores, "field 'tv_no_ignores'");
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.tv_no_ignores = null;
    target.mRecyclerView = null;
    target.progressBar = null;
  }
}
