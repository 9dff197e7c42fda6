/*
 * Lists the scenes available to the current user and lets the user pick one. initData fetches the
 * list with the user id as a parameter, parses it into SceneItem objects for HotelsAdapter, and
 * attaches a click listener. A tap posts the chosen scene id together with the user id to the
 * set-scene endpoint, then closes this screen. A confirmation toast appears when that post
 * succeeds; a failed post shows nothing.
 */
package net.talvolio.bacopa.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.adapter.HotelsAdapter;
import net.talvolio.bacopa.bean.SceneItem;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;

public class HotelsActivity extends AppCompatActivity
{

  public static final int ResCode = 90993;
  @InjectView( R.id.lv_hotels )
  ListView mListView;
  private HotelsAdapter mAdapter;
  private List<SceneItem> mData;
  private String mId;

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_hotels );
    ButterKnife.inject( this );
    initData();
  }

  private void initData()
  {
    // The id is kept in mId so the click handler can send it along with the chosen scene.
    mId = Apptools.getCurrentUserId( this );
    String url = "https://sev-1.app.example/scene/slist";
    RequestParams params = new RequestParams();
    params.add( "userid", mId );
    HttpUtils.get( url, params, new TextHttpResponseHandler()
    {
      @Override
      public void onFailure( int i, Header[] headers, String s, Throwable throwable )
      {
        Toast.makeText( HotelsActivity.this, HotelsActivity.this.getResources().getString( R.string.network_error ), Toast.LENGTH_SHORT ).show();
      }

      @Override
      public void onSuccess( int i, Header[] headers, String s )
      {
        // The adapter receives this same list, so a tapped row position maps straight to an index
        // in mData.
        mData = JSONArray.parseArray( s, SceneItem.class );
        mAdapter = new HotelsAdapter( HotelsActivity.this, mData );
        mListView.setAdapter( mAdapter );
        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
          @Override
          public void onItemClick( AdapterView<?> parent, View view, int position, long id )
          {
            String sceneid = mData.get( position ).getSceneid();
            String setsceneurl = "https://sev-1.app.example/user/setscene";
            RequestParams sceneParams = new RequestParams();
            sceneParams.add( "userid", mId );
            sceneParams.add( "sceneid", sceneid );
            HttpUtils.post( setsceneurl, sceneParams, new TextHttpResponseHandler()
            {
              @Override
              public void onFailure( int i, Header[] headers, String s, Throwable throwable )
              {
              }

              @Override
              public void onSuccess( int i, Header[] headers, String s )
              {
                Toast.makeText( HotelsActivity.this, R.string.set_hotel_ok, Toast.LENGTH_SHORT ).show();
              }
            } );
            // finish() runs as soon as the post is queued, without waiting for its reply, so the
            // success toast appears after this screen has already started closing.
            finish();
          }
        } );
      }
    } );
  }
}
