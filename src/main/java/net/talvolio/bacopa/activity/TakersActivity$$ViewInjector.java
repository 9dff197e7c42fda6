/*
 * Binds the takers screen's list and title views onto a TakersActivity and wires its two events.
 * Tapping a list row calls itemClick with the row position, and the back button calls back through
 * a debouncing listener. Each findRequiredView fails when its id is absent from the inflated
 * layout. reset nulls only the two view fields and leaves the listeners attached to the views.
 */
package net.talvolio.bacopa.activity;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;

public class TakersActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.TakersActivity> implements ButterKnife.Injector<T> {

	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// One lookup serves both the mListView field and the item-click listener, so the same view
		// is cast twice.
		view = finder.findRequiredView(source, R.id.lv_group_chat_detail, "field 'mListView' and method 'itemClick'");
		target.mListView = finder.castView(view, R.id.lv_group_chat_detail, "field 'mListView'");
		((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(
				AdapterView<?> p0,
				View p1,
				int p2,
				long p3
			) {
				target.itemClick(p2);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
		target.mTvTitle = finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
		view = finder.findRequiredView(source, R.id.btn_back, "method 'back'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View p0
			) {
				target.back();
			}
		});
	}

	@Override public void reset(T target) {
		target.mListView = null;
		target.mTvTitle = null;
	}
}
