/*
 * Connects the match dialog's seven view fields to the views of its layout and clears them again.
 * ButterKnife.bind on a MatchDialog reaches bind, and unbinding reaches unbind.
 */
package com.rallenix.local.activities.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class MatchDialog$$ViewBinder<T extends MatchDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: findRequiredView fails when the id is not in the layout, with the
    // quoted field name in its message. castView then converts the view to the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.match_text, "field 'tv_text'");
    target.tv_text = finder.castView(view, R.id.match_text, "field 'tv_text'");
    view = finder.findRequiredView(source, R.id.name, "field 'tvNameAndAge'");
    target.tvNameAndAge = finder.castView(view, R.id.name, "field 'tvNameAndAge'");
    view = finder.findRequiredView(source, R.id.vi, "field 'btnVi'");
    target.btnVi = finder.castView(view, R.id.vi, "field 'btnVi'");
    view = finder.findRequiredView(source, R.id.send, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.send, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.btn_present, "field 'gift'");
    target.gift = finder.castView(view, R.id.btn_present, "field 'gift'");
    view = finder.findRequiredView(source, R.id.img1, "field 'img'");
    target.img = finder.castView(view, R.id.img1, "field 'img'");
    view = finder.findRequiredView(source, R.id.card, "field 'card'");
    target.card = finder.castView(view, R.id.card, "field 'card'");
  }

  @Override public void unbind(T target) {
    // Nulls every field bound above, so the dialog no longer holds its views, and any use of them
    // afterwards sees null.
    target.tv_text = null;
    target.tvNameAndAge = null;
    target.btnVi = null;
    target.btnSend = null;
    target.gift = null;
    target.img = null;
    target.card = null;
  }
}
