/*
 * Attaches the chat screen's views to a ChatActivity. bind looks up each view by resource id in
 * the given source, casts it to the field's type and stores it on the target. unbind clears the
 * same eight fields. bind must run before the activity touches any of these fields.
 */
package com.rallenix.local.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // source, so every listed id must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btn_send'");
    target.btn_send = finder.castView(view, R.id.btn_send, "field 'btn_send'");
    view = finder.findRequiredView(source, R.id.btn_present, "field 'btn_send_present'");
    target.btn_send_present = finder.castView(view, R.id.btn_present, "field 'btn_send_present'");
    view = finder.findRequiredView(source, R.id.et_msg, "field 'et_msg'");
    target.et_msg = finder.castView(view, R.id.et_msg, "field 'et_msg'");
    view = finder.findRequiredView(source, R.id.toolbar_img, "field 'toolbar_icon'");
    target.toolbar_icon = finder.castView(view, R.id.toolbar_img, "field 'toolbar_icon'");
    view = finder.findRequiredView(source, R.id.toolbar_tv, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.toolbar_tv, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Sets each bound field back to null so the target no longer refers to the views, and the fields
   * must be bound again before they are used.
   */
  @Override public void unbind(T target) {
    target.btn_send = null;
    target.btn_send_present = null;
    target.et_msg = null;
    target.toolbar_icon = null;
    target.tv_name = null;
    target.progressBar = null;
    target.mRecyclerView = null;
    target.toolbar = null;
  }
}
