/*
 * Connects the four LinearLayout fields q1 to q4 of a GeneralQuestionsFragment to the views with
 * the same ids, and clears them again. bind looks each id up as a required view, naming the field
 * in the error if that view is missing, and casts it to the field's type. unbind sets all four
 * fields to null.
 */
package com.rallenix.local.fragments.gifts;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class GeneralQuestionsFragment$$ViewBinder<T extends com.rallenix.local.fragments.gifts.GeneralQuestionsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.q1, "field 'q1'");
    target.q1 = finder.castView(view, R.id.q1, "field 'q1'");
    view = finder.findRequiredView(source, R.id.q2, "field 'q2'");
    target.q2 = finder.castView(view, R.id.q2, "field 'q2'");
    view = finder.findRequiredView(source, R.id.q3, "field 'q3'");
    target.q3 = finder.castView(view, R.id.q3, "field 'q3'");
    view = finder.findRequiredView(source, R.id.q4, "field 'q4'");
    target.q4 = finder.castView(view, R.id.q4, "field 'q4'");
  }

  @Override public void unbind(T target) {
    target.q1 = null;
    target.q2 = null;
    target.q3 = null;
    target.q4 = null;
  }
}
