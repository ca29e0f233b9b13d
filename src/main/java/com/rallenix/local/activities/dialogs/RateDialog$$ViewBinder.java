/*
 * Connects RateDialog's send button, rating bar and the two title and description input pairs to
 * its layout when ButterKnife binds, and clears them in unbind.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class RateDialog$$ViewBinder<T extends RateDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails on a missing id, and castView converts to each field's declared type;
    // both name the field in their error message.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.btn_send, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.ratingBar, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.ratingBar, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.til_title, "field 'tilTitle'");
    target.tilTitle = finder.castView(view, R.id.til_title, "field 'tilTitle'");
    view = finder.findRequiredView(source, R.id.et_title, "field 'etTitle'");
    target.etTitle = finder.castView(view, R.id.et_title, "field 'etTitle'");
    view = finder.findRequiredView(source, R.id.til_desc, "field 'tilDesc'");
    target.tilDesc = finder.castView(view, R.id.til_desc, "field 'tilDesc'");
    view = finder.findRequiredView(source, R.id.et_desc, "field 'etDesc'");
    target.etDesc = finder.castView(view, R.id.et_desc, "field 'etDesc'");
  }

  @Override public void unbind(T target) {
    // Clears all six bound references so none of the layout's views stay reachable through the
    // activity.
    target.btnSend = null;
    target.ratingBar = null;
    target.tilTitle = null;
    target.etTitle = null;
    target.tilDesc = null;
    target.etDesc = null;
  }
}
