/*
 * Binds the views of MoreActivity's layout to its fields. bind looks up nine views by resource id
 * and casts each into the matching field of the target activity. unbind sets the same nine fields
 * back to null. MoreActivity triggers bind through ButterKnife.bind(this) right after
 * setContentView, so the fields are usable from then on.
 */
package com.rallenix.local.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class MoreActivity$$ViewBinder<T extends com.rallenix.local.activities.MoreActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair finds a view by id, then casts it to the field's type. The quoted text names the
   * field in the finder's error message, which ButterKnife raises when a required view is absent.
   * Ids and field names need not match: land_dist feeds tv_distance, land_time feeds
   * tv_was_online, and land_match feeds tv_match_percent.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_present, "field 'btn_present'");
    target.btn_present = finder.castView(view, R.id.btn_present, "field 'btn_present'");
    view = finder.findRequiredView(source, R.id.btn_send_msg, "field 'btn_send'");
    target.btn_send = finder.castView(view, R.id.btn_send_msg, "field 'btn_send'");
    view = finder.findRequiredView(source, R.id.et_msg_main, "field 'et_msg'");
    target.et_msg = finder.castView(view, R.id.et_msg_main, "field 'et_msg'");
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_name_age, "field 'tv_name_age'");
    target.tv_name_age = finder.castView(view, R.id.tv_name_age, "field 'tv_name_age'");
    view = finder.findRequiredView(source, R.id.tv_about, "field 'tv_about'");
    target.tv_about = finder.castView(view, R.id.tv_about, "field 'tv_about'");
    view = finder.findRequiredView(source, R.id.land_dist, "field 'tv_distance'");
    target.tv_distance = finder.castView(view, R.id.land_dist, "field 'tv_distance'");
    view = finder.findRequiredView(source, R.id.land_time, "field 'tv_was_online'");
    target.tv_was_online = finder.castView(view, R.id.land_time, "field 'tv_was_online'");
    view = finder.findRequiredView(source, R.id.land_match, "field 'tv_match_percent'");
    target.tv_match_percent = finder.castView(view, R.id.land_match, "field 'tv_match_percent'");
  }

  /**
   * Clears exactly the fields bind set, so the activity drops its view references.
   */
  @Override public void unbind(T target) {
    target.btn_present = null;
    target.btn_send = null;
    target.et_msg = null;
    target.mRecyclerView = null;
    target.tv_name_age = null;
    target.tv_about = null;
    target.tv_distance = null;
    target.tv_was_online = null;
    target.tv_match_percent = null;
  }
}
