/*
 * Attaches DeleteUserDialog's btn_no and btn_delete fields to the views with the same ids. bind
 * finds each one as a required view in source, casts it to the field's type and stores it on
 * target, and unbind clears both fields to null.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class DeleteUserDialog$$ViewBinder<T extends com.rallenix.local.activities.dialogs.DeleteUserDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_no, "field 'btn_no'");
    target.btn_no = finder.castView(view, R.id.btn_no, "field 'btn_no'");
    view = finder.findRequiredView(source, R.id.btn_delete, "field 'btn_delete'");
    target.btn_delete = finder.castView(view, R.id.btn_delete, "field 'btn_delete'");
  }

  @Override public void unbind(T target) {
    target.btn_no = null;
    target.btn_delete = null;
  }
}
