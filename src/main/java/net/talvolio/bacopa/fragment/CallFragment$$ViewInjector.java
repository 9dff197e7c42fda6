/*
 * Binds the two views of a CallFragment: inject looks up each required id in the source, casts it
 * to the field's type and assigns it, failing if an id is absent, and reset nulls both fields
 * again.
 */
package net.talvolio.bacopa.fragment;

import android.view.View;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class CallFragment$$ViewInjector<T extends CallFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_call_layout, "field 'mSwipeCallLayout'");
        target.mSwipeCallLayout = finder.castView(view, R.id.swipe_call_layout, "field 'mSwipeCallLayout'");
        view = finder.findRequiredView(source, R.id.rv_call, "field 'mRvCall'");
        target.mRvCall = finder.castView(view, R.id.rv_call, "field 'mRvCall'");
    }

    @Override public void reset(T target) {
        target.mSwipeCallLayout = null;
        target.mRvCall = null;
    }
}
