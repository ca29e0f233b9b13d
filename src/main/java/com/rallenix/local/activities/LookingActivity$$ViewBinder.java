/*
 * Fills the view fields of a LookingActivity from its layout and clears them again. bind looks up
 * each id through the finder, which requires the view to exist, then casts it to the field's
 * declared type; the quoted field name is the text the finder uses when either step fails. unbind
 * sets the same twelve fields back to null so the activity stops holding those views. The pairs
 * here must stay in step with the @Bind annotations in the activity.
 */
package com.rallenix.local.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class LookingActivity$$ViewBinder<T extends LookingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_try_again, "field 'btn_try_again'");
    target.btn_try_again = finder.castView(view, R.id.btn_try_again, "field 'btn_try_again'");
    view = finder.findRequiredView(source, R.id.btn_login_last_loc, "field 'btn_login_last_loc'");
    target.btn_login_last_loc = finder.castView(view, R.id.btn_login_last_loc, "field 'btn_login_last_loc'");
    view = finder.findRequiredView(source, R.id.tv_looking, "field 'tv_looking'");
    target.tv_looking = finder.castView(view, R.id.tv_looking, "field 'tv_looking'");
    view = finder.findRequiredView(source, R.id.tv_saved_loc, "field 'tv_saved_loc'");
    target.tv_saved_loc = finder.castView(view, R.id.tv_saved_loc, "field 'tv_saved_loc'");
    // The id gps_off is bound to the field img_gps_off, so the id and the field name differ here.
    view = finder.findRequiredView(source, R.id.gps_off, "field 'img_gps_off'");
    target.img_gps_off = finder.castView(view, R.id.gps_off, "field 'img_gps_off'");
    // Each iconN field takes the id written on its own line; the id names do not follow the field
    // numbering, so match them line by line when editing.
    view = finder.findRequiredView(source, R.id.m, "field 'icon1'");
    target.icon1 = finder.castView(view, R.id.m, "field 'icon1'");
    view = finder.findRequiredView(source, R.id.e1, "field 'icon2'");
    target.icon2 = finder.castView(view, R.id.e1, "field 'icon2'");
    view = finder.findRequiredView(source, R.id.e2, "field 'icon3'");
    target.icon3 = finder.castView(view, R.id.e2, "field 'icon3'");
    view = finder.findRequiredView(source, R.id.t1, "field 'icon4'");
    target.icon4 = finder.castView(view, R.id.t1, "field 'icon4'");
    view = finder.findRequiredView(source, R.id.a, "field 'icon5'");
    target.icon5 = finder.castView(view, R.id.a, "field 'icon5'");
    view = finder.findRequiredView(source, R.id.gps, "field 'icon6'");
    target.icon6 = finder.castView(view, R.id.gps, "field 'icon6'");
    view = finder.findRequiredView(source, R.id.t2, "field 'icon7'");
    target.icon7 = finder.castView(view, R.id.t2, "field 'icon7'");
  }

  /**
   * Must null every field that bind set, so adding a binding above also means adding a line here.
   */
  @Override public void unbind(T target) {
    target.btn_try_again = null;
    target.btn_login_last_loc = null;
    target.tv_looking = null;
    target.tv_saved_loc = null;
    target.img_gps_off = null;
    target.icon1 = null;
    target.icon2 = null;
    target.icon3 = null;
    target.icon4 = null;
    target.icon5 = null;
    target.icon6 = null;
    target.icon7 = null;
  }
}
