/*
 * Connects MatchSortDialog's six view fields to its layout when ButterKnife binds, and releases
 * them in unbind.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class MatchSortDialog$$ViewBinder<T extends MatchSortDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every view is required, so a layout lacking any of these ids makes binding fail, with the
    // quoted field name in the error.
    view = finder.findRequiredView(source, R.id.bar, "field 'bar'");
    target.bar = finder.castView(view, R.id.bar, "field 'bar'");
    view = finder.findRequiredView(source, R.id.bar2, "field 'bar2'");
    target.bar2 = finder.castView(view, R.id.bar2, "field 'bar2'");
    view = finder.findRequiredView(source, R.id.vi, "field 'vi'");
    target.vi = finder.castView(view, R.id.vi, "field 'vi'");
    view = finder.findRequiredView(source, R.id.bg, "field 'bg'");
    target.bg = finder.castView(view, R.id.bg, "field 'bg'");
    view = finder.findRequiredView(source, R.id.text1, "field 'text1'");
    target.text1 = finder.castView(view, R.id.text1, "field 'text1'");
    view = finder.findRequiredView(source, R.id.right, "field 'right'");
    target.right = finder.castView(view, R.id.right, "field 'right'");
  }

  @Override public void unbind(T target) {
    // Dropping all six references leaves the activity holding no views after unbinding.
    target.bar = null;
    target.bar2 = null;
    target.vi = null;
    target.bg = null;
    target.text1 = null;
    target.right = null;
  }
}
