/*
 * Wires the five views of a UserActivity to its fields and releases them. bind finds each required
 * view by id in source and casts it to the field's type, and unbind nulls the same fields.
 */
package com.rallenix.local.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rallenix.local.R;

/**
 * Binds the views of the target to its fields
 * and clears them on unbind.
 */
public class UserActivity$$ViewBinder<T extends UserActivity>
  implements ButterKnife.ViewBinder<T>
{

  @Override @SuppressWarnings("unchecked")
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.my_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_name_age, "field 'tv_name_age'");
    target.tv_name_age = finder.castView(view, R.id.tv_name_age, "field 'tv_name_age'");
    // The tv_about id is cast to EditText for et_about and btn_edit_about to ImageView for
    // btnEdit, so the layout views must be of those types.
    view = finder.findRequiredView(source, R.id.tv_about, "field 'et_about'");
    target.et_about = finder.castView(view, R.id.tv_about, "field 'et_about'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.btn_edit_about, "field 'btnEdit'");
    target.btnEdit = finder.castView(view, R.id.btn_edit_about, "field 'btnEdit'");
  }

  /**
   * After this the target holds no view references, and the fields stay null until bind runs
   * again.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.tv_name_age = null;
    target.et_about = null;
    target.scrollView = null;
    target.btnEdit = null;
  }
}
