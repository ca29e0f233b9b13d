/*
 * Connects tv_message, mRecyclerView and lin_icons of a MutualQuestionsFragment to the views with
 * ids tv_message, my_recycler_view and lin_icons, and sets them back to null on unbind. The
 * recycler field is bound from an id whose name differs from the field's name. Each lookup fails
 * with a message naming the field when its view is missing.
 */
package com.rallenix.local.fragments.gifts;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class MutualQuestionsFragment$$ViewBinder<T extends com.rallenix.local.fragments.gifts.MutualQuestionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_message, "field 'tv_message'");
    target.tv_message = finder.castView(view, R.id.tv_message, "field 'tv_message'");
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.lin_icons, "field 'lin_icons'");
    target.lin_icons = finder.castView(view, R.id.lin_icons, "field 'lin_icons'");
  }

  @Override public void unbind(T target) {
    target.tv_message = null;
    target.mRecyclerView = null;
    target.lin_icons = null;
  }
}
