/*
 * Binds GiftAnimation's img_gift field to the view with id gift, failing if that view is absent,
 * and nulls the field again in unbind.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class GiftAnimation$$ViewBinder<T extends com.rallenix.local.activities.dialogs.GiftAnimation> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gift, "field 'img_gift'");
    target.img_gift = finder.castView(view, R.id.gift, "field 'img_gift'");
  }

  @Override public void unbind(T target) {
    target.img_gift = null;
  }
}
