/*
 * Wires the ten settings widgets of a SettingsActivity to its fields and releases them again. bind
 * looks each view up by id in source, casts it to the field's declared type and assigns it, and
 * unbind sets the same ten fields back to null. bind has to run before the activity reads any of
 * these fields.
 */
package com.rallenix.local.activities;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.rallenix.local.R;

/**
 * Binds the views of the target to its fields
 * and clears them on unbind.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity>
  implements ButterKnife.ViewBinder<T>
{

  /**
   * Each findRequiredView and castView pair resolves one id. The quoted text names the field in
   * the error ButterKnife reports when the view is missing or has the wrong type, so a layout
   * without one of these ids fails here rather than later.
   */
  @Override @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.checkbox_notif_match, "field 'chbox_notif_match'");
    target.chbox_notif_match = finder.castView(view, R.id.checkbox_notif_match, "field 'chbox_notif_match'");
    view = finder.findRequiredView(source, R.id.checkbox_notif_msg, "field 'chbox_notif_msg'");
    target.chbox_notif_msg = finder.castView(view, R.id.checkbox_notif_msg, "field 'chbox_notif_msg'");
    view = finder.findRequiredView(source, R.id.checkbox_notif_msg_all, "field 'chbox_notif_msg_all'");
    target.chbox_notif_msg_all = finder.castView(view, R.id.checkbox_notif_msg_all, "field 'chbox_notif_msg_all'");
    view = finder.findRequiredView(source, R.id.checkbox_notif_like, "field 'chbox_notif_like'");
    target.chbox_notif_like = finder.castView(view, R.id.checkbox_notif_like, "field 'chbox_notif_like'");
    view = finder.findRequiredView(source, R.id.checkbox_notif_alert, "field 'chbox_notif_alert'");
    target.chbox_notif_alert = finder.castView(view, R.id.checkbox_notif_alert, "field 'chbox_notif_alert'");
    // The switch is cast to SwitchCompat, the four buttons to Button and the rest to CheckBox,
    // matching the field types.
    view = finder.findRequiredView(source, R.id.switch_km_mil, "field 'switch_km_mil'");
    target.switch_km_mil = finder.castView(view, R.id.switch_km_mil, "field 'switch_km_mil'");
    view = finder.findRequiredView(source, R.id.btn_del_user, "field 'btn_del_user'");
    target.btn_del_user = finder.castView(view, R.id.btn_del_user, "field 'btn_del_user'");
    view = finder.findRequiredView(source, R.id.btn_log_out, "field 'btn_log_out'");
    target.btn_log_out = finder.castView(view, R.id.btn_log_out, "field 'btn_log_out'");
    view = finder.findRequiredView(source, R.id.btn_start_quiz, "field 'btn_start_quiz'");
    target.btn_start_quiz = finder.castView(view, R.id.btn_start_quiz, "field 'btn_start_quiz'");
    view = finder.findRequiredView(source, R.id.btn_ignore_list, "field 'btn_ignore_list'");
    target.btn_ignore_list = finder.castView(view, R.id.btn_ignore_list, "field 'btn_ignore_list'");
  }

  /**
   * Nulls every field that bind set, so the target no longer holds references to the views.
   */
  @Override public void unbind(T target) {
    target.chbox_notif_match = null;
    target.chbox_notif_msg = null;
    target.chbox_notif_msg_all = null;
    target.chbox_notif_like = null;
    target.chbox_notif_alert = null;
    target.switch_km_mil = null;
    target.btn_del_user = null;
    target.btn_log_out = null;
    target.btn_start_quiz = null;
    target.btn_ignore_list = null;
  }
}
