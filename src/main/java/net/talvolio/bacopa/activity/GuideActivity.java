/*
 * Runs a three-page intro. onCreate binds the views, inflates the three pages and shows them in a
 * ViewPager, and each page selection lights the matching indicator dot. The start button on the
 * last page opens the login screen and finishes this activity, so pressing back from login does
 * not return to the guide.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;
import butterknife.OnPageChange;

import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.GuidePagerAdapter;

public class GuideActivity extends Activity
{

  private List<View> mViewList;
  @InjectView( R.id.vp_guide )
  ViewPager mViewPager;
  @InjectViews( { R.id.iv_indicator1, R.id.iv_indicator2, R.id.iv_indicator3 } )
  List<ImageView> mPoints;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_guide );
    ButterKnife.inject( this );
    initViewList();
    mViewPager.setAdapter( new GuidePagerAdapter( mViewList ) );
  }

  private void initViewList()
  {
    mViewList = new ArrayList<>();
    View guide1 = View.inflate( this, R.layout.viewpager_guide1, null );
    View guide2 = View.inflate( this, R.layout.viewpager_guide2, null );
    View guide3 = View.inflate( this, R.layout.viewpager_guide3, null );
    // The button is looked up on the third page's own inflated view before that page is handed to
    // the pager.
    guide3.findViewById( R.id.btn_start ).setOnClickListener( new View.OnClickListener()
    {
      @Override
      public void onClick( View v )
      {
        Intent intent = new Intent( GuideActivity.this, MyLoginActivity.class );
        startActivity( intent );
        finish();
      }
    } );
    mViewList.add( guide1 );
    mViewList.add( guide2 );
    mViewList.add( guide3 );
  }

  @OnPageChange( R.id.vp_guide )
  public void onPageSelected( int pos )
  {
    // Every dot is reset to the plain drawable first, so only the selected page's dot stays solid.
    // For example, moving from page 0 to page 1 clears dot 0 and fills dot 1.
    resetPoints();
    switch ( pos ) {
      case 0:
        mPoints.get( 0 ).setImageResource( R.drawable.solid_dot );
        break;
      case 1:
        mPoints.get( 1 ).setImageResource( R.drawable.solid_dot );
        break;
      case 2:
        mPoints.get( 2 ).setImageResource( R.drawable.solid_dot );
        break;
    }
  }

  private void resetPoints()
  {
    for ( ImageView point : mPoints ) {
      point.setImageResource( R.drawable.dot );
    }
  }
}
