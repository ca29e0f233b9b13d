/*
 * Fills DirectionDialog's img, text, btn_ok and btn_cancel fields from the views with matching ids
 * in source. Each view is looked up as a required view, then cast to the field's declared type
 * before it is assigned. unbind sets all four fields back to null, so the activity no longer holds
 * the views.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class DirectionDialog$$ViewBinder<T extends com.rallenix.local.activities.dialogs.DirectionDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btn_ok'");
    target.btn_ok = finder.castView(view, R.id.btn_ok, "field 'btn_ok'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
  }

  @Override public void unbind(T target) {
    target.img = null;
    target.text = null;
    target.btn_ok = null;
    target.btn_cancel = null;
  }
}
