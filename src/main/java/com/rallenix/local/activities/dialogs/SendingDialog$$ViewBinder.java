/*
 * Connects SendingDialog's message text, title and image views to its layout when ButterKnife
 * binds, and clears them in unbind.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class SendingDialog$$ViewBinder<T extends SendingDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must be present in the layout, or binding fails with the quoted field name.
    view = finder.findRequiredView(source, R.id.dialog_sending_text, "field 'tv_text'");
    target.tv_text = finder.castView(view, R.id.dialog_sending_text, "field 'tv_text'");
    view = finder.findRequiredView(source, R.id.dialog_sending_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.dialog_sending_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.dialog_sending_image, "field 'img_view'");
    target.img_view = finder.castView(view, R.id.dialog_sending_image, "field 'img_view'");
  }

  @Override public void unbind(T target) {
    // Clearing the three references releases the views once the dialog is unbound.
    target.tv_text = null;
    target.tv_title = null;
    target.img_view = null;
  }
}
