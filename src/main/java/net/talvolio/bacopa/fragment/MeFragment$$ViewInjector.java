/*
 * Fills the profile screen's view fields in a MeFragment and routes taps on its layout rows to the
 * fragment's handler methods. inject looks up each id under source through the finder, casts the
 * view to the field's type, and stores it on the target. For rows that only need a click handler,
 * it attaches a DebouncingOnClickListener that calls the matching method. reset clears only the
 * stored view fields. MeFragment calls ButterKnife.inject in onCreateView and ButterKnife.reset in
 * onDestroyView, so the fields hold views only between those two calls.
 */
package net.talvolio.bacopa.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.views.togglebutton.ToggleButton;

public class MeFragment$$ViewInjector<T extends MeFragment> implements ButterKnife.Injector<T> {

    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error quoting the description string when the id is
        // absent from the inflated layout, so a layout missing any of these ids stops the whole
        // injection.
        view = (View) finder.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar'");
        // castView checks the widget type; a layout that puts, say, an ImageView under tv_nickname
        // fails here with the id and the field description.
        target.mIvAvatar = (ImageView) finder.castView(view, R.id.iv_avatar, "field 'mIvAvatar'");
        view = (View) finder.findRequiredView(source, R.id.tv_nickname, "field 'mTvNickname'");
        target.mTvNickname = (TextView) finder.castView(view, R.id.tv_nickname, "field 'mTvNickname'");
        view = (View) finder.findRequiredView(source, R.id.tv_introduce, "field 'mTvIntroduce'");
        target.mTvIntroduce = (TextView) finder.castView(view, R.id.tv_introduce, "field 'mTvIntroduce'");

        view = (View) finder.findRequiredView(source, R.id.tv_follows, "field 'mTvFollows'");
        target.mTvFollows = (TextView) finder.castView(view, R.id.tv_follows, "field 'mTvFollows'");
        view = (View) finder.findRequiredView(source, R.id.tv_fans, "field 'mTvFans'");
        target.mTvFans = (TextView) finder.castView(view, R.id.tv_fans, "field 'mTvFans'");
        
        view = (View) finder.findRequiredView(source, R.id.tv_post, "field 'mTvPost'");
        target.mTvPost = (TextView) finder.castView(view, R.id.tv_post, "field 'mTvPost'");
        view = (View) finder.findRequiredView(source, R.id.tv_response, "field 'mTvResponse'");
        target.mTvResponse = (TextView) finder.castView(view, R.id.tv_response, "field 'mTvResponse'");
        
        view = (View) finder.findRequiredView(source, R.id.tv_country, "field 'mTvCountry'");
        target.mTvCountry = (TextView) finder.castView(view, R.id.tv_country, "field 'mTvCountry'");
        view = (View) finder.findRequiredView(source, R.id.iv_country, "field 'mIvCountry'");
        target.mIvCountry = (ImageView) finder.castView(view, R.id.iv_country, "field 'mIvCountry'");
        view = (View) finder.findRequiredView(source, R.id.tv_follow_country, "field 'mTvFollowCountry'");
        target.mTvFollowCountry = (TextView) finder.castView(view, R.id.tv_follow_country, "field 'mTvFollowCountry'");

        // ToggleButton here is the app's own view class from views.togglebutton, not the Android
        // widget; the layout must use that class or the cast fails.
        view = (View) finder.findRequiredView(source, R.id.toggle_studio_all_in_one, "field 'mTgStudio'");
        target.mTgStudio = (ToggleButton) finder.castView(view, R.id.toggle_studio_all_in_one, "field 'mTgStudio'");
        view = (View) finder.findRequiredView(source, R.id.toggle_vpnstart, "field 'mTgVPN'");
        target.mTgVPN = (ToggleButton) finder.castView(view, R.id.toggle_vpnstart, "field 'mTgVPN'");

        // Click-only rows need no field, so the local view is reused and nothing is stored on
        // target for them.
        view = (View) finder.findRequiredView(source, R.id.layout_header, "method 'header'");
        // The anonymous listener captures target, which is why the parameter is final; it keeps
        // calling the fragment's method for as long as the view exists, even after reset.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.header();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_follow, "method 'follow'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.follow();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_fans, "method 'fans'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.fans();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_post, "method 'post'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.post();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_response, "method 'response'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.response();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_studio, "method 'studio'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.studio();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_from_country, "method 'fromCountry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.fromCountry();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_follow_country, "method 'followCountry'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.followCountry();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.layout_feedback, "method 'feedback'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.feedback();
            }
        });
    }

    /**
     * Only the twelve view fields are cleared; the click listeners stay attached to the views and
     * are dropped with them.
     */
    @Override public void reset(T target) {
        target.mIvAvatar = null;
        target.mTvNickname = null;
        target.mTvIntroduce = null;
        target.mTvFollows = null;
        target.mTvFans = null;
        target.mTvPost = null;
        target.mTvResponse = null;
        target.mTvCountry = null;
        target.mIvCountry = null;
        target.mTvFollowCountry = null;
        target.mTgStudio = null;
        target.mTgVPN = null;
    }
}
