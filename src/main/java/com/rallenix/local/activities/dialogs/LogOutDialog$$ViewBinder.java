/*
 * Binds LogOutDialog's btn_no and btn_logout fields to the views with matching ids. bind finds
 * each required view in source, casts it to the field's type and assigns it to target, and unbind
 * resets both fields to null.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class LogOutDialog$$ViewBinder<T extends com.rallenix.local.activities.dialogs.LogOutDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_no, "field 'btn_no'");
    target.btn_no = finder.castView(view, R.id.btn_no, "field 'btn_no'");
    view = finder.findRequiredView(source, R.id.btn_logout, "field 'btn_logout'");
    target.btn_logout = finder.castView(view, R.id.btn_logout, "field 'btn_logout'");
  }

  @Override public void unbind(T target) {
    target.btn_no = null;
    target.btn_logout = null;
  }
}
