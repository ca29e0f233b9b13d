/*
 * Binds the eleven view fields of a DiscoveryActivity to the views in its inflated layout, and
 * clears them again. bind looks up each view by its resource id in the given source, casts it to
 * the field's declared type and stores it on the target. unbind sets the same fields back to null.
 * bind needs the layout in place first, which is why DiscoveryActivity.onCreate calls
 * ButterKnife.bind(this) right after setContentView.
 */
package com.rallenix.local.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class DiscoveryActivity$$ViewBinder<T extends DiscoveryActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted field description if no view with that id
   * exists in source. castView then converts the found view to the type of the target field it is
   * assigned to.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.seekbar_radius, "field 'seekbar_radius'");
    target.seekbar_radius = finder.castView(view, R.id.seekbar_radius, "field 'seekbar_radius'");
    view = finder.findRequiredView(source, R.id.checkbox_visible, "field 'chbox_visible'");
    target.chbox_visible = finder.castView(view, R.id.checkbox_visible, "field 'chbox_visible'");
    view = finder.findRequiredView(source, R.id.checkbox_show_men, "field 'chbox_show_men'");
    target.chbox_show_men = finder.castView(view, R.id.checkbox_show_men, "field 'chbox_show_men'");
    view = finder.findRequiredView(source, R.id.checkbox_show_women, "field 'chbox_show_women'");
    target.chbox_show_women = finder.castView(view, R.id.checkbox_show_women, "field 'chbox_show_women'");
    view = finder.findRequiredView(source, R.id.checkbox_stay_anonymous, "field 'chbox_stay_anonymous'");
    target.chbox_stay_anonymous = finder.castView(view, R.id.checkbox_stay_anonymous, "field 'chbox_stay_anonymous'");
    // The layout id seekbar_ages feeds the RangeBar field rangebar_age, so the view under that id
    // must be a RangeBar for the cast to succeed.
    view = finder.findRequiredView(source, R.id.seekbar_ages, "field 'rangebar_age'");
    target.rangebar_age = finder.castView(view, R.id.seekbar_ages, "field 'rangebar_age'");
    view = finder.findRequiredView(source, R.id.tv_radius, "field 'tv_radius'");
    target.tv_radius = finder.castView(view, R.id.tv_radius, "field 'tv_radius'");
    view = finder.findRequiredView(source, R.id.tv_age_min, "field 'tv_age_min'");
    target.tv_age_min = finder.castView(view, R.id.tv_age_min, "field 'tv_age_min'");
    view = finder.findRequiredView(source, R.id.tv_age_max, "field 'tv_age_max'");
    target.tv_age_max = finder.castView(view, R.id.tv_age_max, "field 'tv_age_max'");
    view = finder.findRequiredView(source, R.id.tv_stay_anon, "field 'tv_stay_anon'");
    target.tv_stay_anon = finder.castView(view, R.id.tv_stay_anon, "field 'tv_stay_anon'");
    view = finder.findRequiredView(source, R.id.lin_stay_anon, "field 'lin_stay_anon'");
    target.lin_stay_anon = finder.castView(view, R.id.lin_stay_anon, "field 'lin_stay_anon'");
  }

  /**
   * Nulls exactly the fields that bind assigned, so the target no longer holds references to its
   * views after unbinding.
   */
  @Override public void unbind(T target) {
    target.seekbar_radius = null;
    target.chbox_visible = null;
    target.chbox_show_men = null;
    target.chbox_show_women = null;
    target.chbox_stay_anonymous = null;
    target.rangebar_age = null;
    target.tv_radius = null;
    target.tv_age_min = null;
    target.tv_age_max = null;
    target.tv_stay_anon = null;
    target.lin_stay_anon = null;
  }
}
