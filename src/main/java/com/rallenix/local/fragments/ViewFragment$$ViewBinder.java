/*
 * Binds the fragment's eleven annotated view fields to views in its layout, and clears them again.
 * bind looks up each id in source through the finder, casts the view to the field's type and
 * assigns it. A missing required view makes the finder fail. unbind sets the same fields to null
 * so the target no longer holds the views.
 */
package com.rallenix.local.fragments;

import butterknife.ButterKnife;

import com.rallenix.local.R;

/**
 * T is bounded by ViewFragment so the binder can write its package-private fields directly.
 */
public class ViewFragment$$ViewBinder<T extends ViewFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        // The quoted field name goes into the error raised when a view is missing or of the wrong
        // type, so a failure names the field to fix.
        target.mLinLayoutBtns = finder.castView(finder.findRequiredView(source, R.id.btns, "field 'mLinLayoutBtns'"), R.id.btns, "field 'mLinLayoutBtns'");
        target.cardMsg = finder.castView(finder.findRequiredView(source, R.id.card_msg, "field 'cardMsg'"), R.id.card_msg, "field 'cardMsg'");
        target.btnDiscoveryOpt = finder.castView(finder.findRequiredView(source, R.id.btn_disc_opt, "field 'btnDiscoveryOpt'"), R.id.btn_disc_opt, "field 'btnDiscoveryOpt'");
        target.btnLetsTravel = finder.castView(finder.findRequiredView(source, R.id.btn_lets_travel, "field 'btnLetsTravel'"), R.id.btn_lets_travel, "field 'btnLetsTravel'");
        target.btnInviteFriends = finder.castView(finder.findRequiredView(source, R.id.btn_invite_friends, "field 'btnInviteFriends'"), R.id.btn_invite_friends, "field 'btnInviteFriends'");
        target.btn_dislike = finder.castView(finder.findRequiredView(source, R.id.btn_dislike, "field 'btn_dislike'"), R.id.btn_dislike, "field 'btn_dislike'");
        target.btn_like = finder.castView(finder.findRequiredView(source, R.id.btn_like, "field 'btn_like'"), R.id.btn_like, "field 'btn_like'");
        target.fab1 = finder.castView(finder.findRequiredView(source, R.id.btn_present1, "field 'fab1'"), R.id.btn_present1, "field 'fab1'");
        target.fab2 = finder.castView(finder.findRequiredView(source, R.id.btn_present2, "field 'fab2'"), R.id.btn_present2, "field 'fab2'");
        target.fab3 = finder.castView(finder.findRequiredView(source, R.id.btn_present3, "field 'fab3'"), R.id.btn_present3, "field 'fab3'");
        target.fab4 = finder.castView(finder.findRequiredView(source, R.id.btn_present4, "field 'fab4'"), R.id.btn_present4, "field 'fab4'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is cleared here, so both lists must change together when a
        // binding is added or removed.
        target.mLinLayoutBtns = null;
        target.cardMsg = null;
        target.btnDiscoveryOpt = null;
        target.btnLetsTravel = null;
        target.btnInviteFriends = null;
        target.btn_dislike = null;
        target.btn_like = null;
        target.fab1 = null;
        target.fab2 = null;
        target.fab3 = null;
        target.fab4 = null;
    }
}
