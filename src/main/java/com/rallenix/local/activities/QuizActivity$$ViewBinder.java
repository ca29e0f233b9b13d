/*
 * Binds the four quiz buttons of a QuizActivity to its fields and clears them again. bind looks up
 * each required view by resource id in the given source, casts it and stores it on the target, and
 * unbind nulls the same four fields.
 */
package com.rallenix.local.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class QuizActivity$$ViewBinder<T extends QuizActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // source, so the layout must contain all four buttons.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btn_next'");
    target.btn_next = finder.castView(view, R.id.btn_next, "field 'btn_next'");
    view = finder.findRequiredView(source, R.id.btn_yes, "field 'btn_yes'");
    target.btn_yes = finder.castView(view, R.id.btn_yes, "field 'btn_yes'");
    view = finder.findRequiredView(source, R.id.btn_no, "field 'btn_no'");
    target.btn_no = finder.castView(view, R.id.btn_no, "field 'btn_no'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back'");
    target.btn_back = finder.castView(view, R.id.btn_back, "field 'btn_back'");
  }

  @Override public void unbind(T target) {
    target.btn_next = null;
    target.btn_yes = null;
    target.btn_no = null;
    target.btn_back = null;
  }
}
