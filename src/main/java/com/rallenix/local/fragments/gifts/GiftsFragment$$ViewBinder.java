/*
 * Connects the nine ImageView fields pr1 to pr9 of a GiftsFragment to the views with the same ids,
 * and clears them again. GiftsFragment's ButterKnife.bind and ButterKnife.unbind calls reach these
 * two methods.
 */
package com.rallenix.local.fragments.gifts;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class GiftsFragment$$ViewBinder<T extends com.rallenix.local.fragments.gifts.GiftsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout missing any of the nine ids makes binding fail
   * with a message naming that field; the view found is then cast to ImageView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pr1, "field 'pr1'");
    target.pr1 = finder.castView(view, R.id.pr1, "field 'pr1'");
    view = finder.findRequiredView(source, R.id.pr2, "field 'pr2'");
    target.pr2 = finder.castView(view, R.id.pr2, "field 'pr2'");
    view = finder.findRequiredView(source, R.id.pr3, "field 'pr3'");
    target.pr3 = finder.castView(view, R.id.pr3, "field 'pr3'");
    view = finder.findRequiredView(source, R.id.pr4, "field 'pr4'");
    target.pr4 = finder.castView(view, R.id.pr4, "field 'pr4'");
    view = finder.findRequiredView(source, R.id.pr5, "field 'pr5'");
    target.pr5 = finder.castView(view, R.id.pr5, "field 'pr5'");
    view = finder.findRequiredView(source, R.id.pr6, "field 'pr6'");
    target.pr6 = finder.castView(view, R.id.pr6, "field 'pr6'");
    view = finder.findRequiredView(source, R.id.pr7, "field 'pr7'");
    target.pr7 = finder.castView(view, R.id.pr7, "field 'pr7'");
    view = finder.findRequiredView(source, R.id.pr8, "field 'pr8'");
    target.pr8 = finder.castView(view, R.id.pr8, "field 'pr8'");
    view = finder.findRequiredView(source, R.id.pr9, "field 'pr9'");
    target.pr9 = finder.castView(view, R.id.pr9, "field 'pr9'");
  }

  /**
   * Nulling all nine fields stops the fragment from holding views after onDestroyView.
   */
  @Override public void unbind(T target) {
    target.pr1 = null;
    target.pr2 = null;
    target.pr3 = null;
    target.pr4 = null;
    target.pr5 = null;
    target.pr6 = null;
    target.pr7 = null;
    target.pr8 = null;
    target.pr9 = null;
  }
}
