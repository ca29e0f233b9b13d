/*
 * Connects Ad's image and btn_x fields to the views with matching ids. bind looks each one up in
 * source as a required view, casts it to the field's type and assigns it to target, and unbind
 * sets both fields back to null.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class Ad$$ViewBinder<T extends com.rallenix.local.activities.dialogs.Ad> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.btn_x, "field 'btn_x'");
    target.btn_x = finder.castView(view, R.id.btn_x, "field 'btn_x'");
  }

  @Override public void unbind(T target) {
    target.image = null;
    target.btn_x = null;
  }
}
