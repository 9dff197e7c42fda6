/*
 * Shows the users the current user follows. initData fetches them from the server on create, and
 * fetches again whenever a profile opened from the list returns RESULT_OK. Each user is marked as
 * followed before the list goes to FanFollowAdapter. Tapping a row opens OtherProfileActivity for
 * that user with a request code, so its result comes back to onActivityResult. Both the back
 * button and the system back key set RESULT_OK, so the screen that opened this one also gets a
 * result it can refresh on.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.FanFollowAdapter;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.fragment.MeFragment;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class FollowsActivity extends Activity
{

  @InjectView( R.id.lv_follows )
  ListView mListView;

  private FanFollowAdapter mAdapter;

  private String mId;

  private List<User> mData;

  @OnClick( R.id.ib_back )
  public void back()
  {
    setResult( RESULT_OK );
    finish();
  }

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_follows );
    ButterKnife.inject( this );
    initData();
  }

  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data )
  {
    super.onActivityResult( requestCode, resultCode, data );
    // MODIFY_REFRESH is the request code used in onItemClick, so only results from a profile
    // opened here trigger a reload.
    if ( requestCode == MeFragment.MODIFY_REFRESH && resultCode == RESULT_OK ) {
      initData();
    }
  }

  private void initData()
  {
    // The id is read again on every call, so a reload uses the id current at that moment.
    mId = Apptools.getCurrentUserId( this );
    String url = "https://sev-1.app.example/user/follows?userid=" + mId;
    HttpUtils.get( url, null, new TextHttpResponseHandler()
    {
      @Override
      public void onFailure( int i, Header[] headers, String s, Throwable throwable )
      {
        Toast.makeText( FollowsActivity.this, FollowsActivity.this.getResources().getString( R.string.network_error ), Toast.LENGTH_SHORT ).show();
      }

      @Override
      public void onSuccess( int i, Header[] headers, String s )
      {
        // mData is replaced on each successful fetch, and the item listener reads mData when a row
        // is tapped, so a tapped position always indexes the latest list.
        mData = JSONArray.parseArray( s, User.class );
        // Every entry came from the follows request, so each one is flagged as followed for the
        // adapter to show.
        for ( User user : mData ) {
          user.setFollowed( true );
        }
        // Each reload builds a fresh adapter and listener instead of updating the old adapter.
        mAdapter = new FanFollowAdapter( FollowsActivity.this, mData );
        mListView.setAdapter( mAdapter );
        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
          @Override
          public void onItemClick( AdapterView<?> parent, View view, int position, long id )
          {
            Log.i( "***", "" + position );
            User user = mData.get( position );
            Intent intent = new Intent( FollowsActivity.this, OtherProfileActivity.class );
            intent.putExtra( "userid", user.getUserid() );
            intent.putExtra( "user", user );
            startActivityForResult( intent, MeFragment.MODIFY_REFRESH );
          }
        } );
      }
    } );
  }

  @Override
  public void onBackPressed()
  {
    // The result is set before super.onBackPressed finishes the activity, so it reaches the
    // caller.
    setResult( RESULT_OK );
    super.onBackPressed();
  }
}
