/*
 * ButterKnife-style binder for MatchFragment: bind looks up the views with ids tv_no_results,
 * my_recycler_view and progressBar in the inflated source, then casts and stores each in the
 * matching fragment field. unbind clears the same three fields.
 */
package com.rallenix.local.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class MatchFragment$$ViewBinder<T extends MatchFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_no_results, "field 'tv_no_results'");
    target.tv_no_results = finder.castView(view, R.id.tv_no_results, "field 'tv_no_results'");
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Clears the same three fields that bind set, so the fragment no longer holds views once unbind
   * has run.
   */
  @Override public void unbind(final T target) {
    target.tv_no_results = null;
    target.mRecyclerView = null;
    target.progressBar = null;
  }
}
