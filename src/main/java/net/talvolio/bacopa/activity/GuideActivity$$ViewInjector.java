/*
 * Binds GuideActivity's views. The guide ViewPager goes into mViewPager and gets a page-change
 * listener that forwards only page selections to onPageSelected. The three indicator images are
 * gathered in order into mPoints. reset drops both references.
 */
package net.talvolio.bacopa.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import net.talvolio.bacopa.R;

public class GuideActivity$$ViewInjector<T extends net.talvolio.bacopa.activity.GuideActivity>
    implements ButterKnife.Injector<T>
{
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.vp_guide, "field 'mViewPager' and method 'onPageSelected'");
    target.mViewPager = finder.<ViewPager>castView(view, R.id.vp_guide, "field 'mViewPager'");
    ((ViewPager) view).setOnPageChangeListener(
      new ViewPager.OnPageChangeListener()
      {
        // Scroll-state and scroll-offset events are ignored; only a page selection reaches the
        // activity.
        @Override public void onPageScrollStateChanged(int p0)
        {
        }

        @Override public void onPageScrolled(int p0, float p1, int p2)
        {
        }

        @Override public void onPageSelected(int p0)
        {
          target.onPageSelected(p0);
        }
      });
    // List order follows the id order, so index 0 is the first indicator, which onPageSelected
    // relies on when it lights a dot by page position.
    target.mPoints = ButterKnife.Finder.listOf(
      finder.<ImageView>findRequiredView(source, R.id.iv_indicator1, "field 'mPoints'"),
      finder.<ImageView>findRequiredView(source, R.id.iv_indicator2, "field 'mPoints'"),
      finder.<ImageView>findRequiredView(source, R.id.iv_indicator3, "field 'mPoints'"));
  }

  @Override public void reset(T target)
  {
    target.mViewPager = null;
    target.mPoints = null;
  }
}
