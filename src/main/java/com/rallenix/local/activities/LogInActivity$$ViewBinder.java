/*
 * Connects LogInActivity's three view fields to their layout views: bind looks up each required
 * view by id in the source and casts it to the field's type, and unbind sets the same fields back
 * to null.
 */
package com.rallenix.local.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.rallenix.local.R;

public class LogInActivity$$ViewBinder<T extends com.rallenix.local.activities.LogInActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fb_login_button, "field 'fbLoginButton'");
    target.fbLoginButton = finder.castView(view, R.id.fb_login_button, "field 'fbLoginButton'");
    view = finder.findRequiredView(source, R.id.google_sign_in_button, "field 'googleSignInButton'");
    target.googleSignInButton = finder.castView(view, R.id.google_sign_in_button, "field 'googleSignInButton'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
  }

  /**
   * Clears each field set in bind, so the activity holds no reference to the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.fbLoginButton = null;
    target.googleSignInButton = null;
    target.progressBar = null;
  }
}
