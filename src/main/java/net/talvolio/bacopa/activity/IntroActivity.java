/*
 * Edits the name and intro of the User passed in the "user" extra and saves them with one POST to
 * the user-update API, sending the avatar along unchanged. On an "ok" status it shows success,
 * returns RESULT_OK and closes. Any other status is shown as a name-taken message, and a failed
 * request as a network error; in both cases the screen stays open.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.constant.Api;
import net.talvolio.bacopa.utils.HttpUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改昵称和个人说明。Extra "user" is the profile being edited; on save the result is RESULT_OK.
 */
public class IntroActivity extends Activity {
    private User mUser;
    private EditText mEtName;
    private EditText mEtIntro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // The extra is required: mUser is dereferenced just below and again in save.
        mUser = (User) getIntent().getSerializableExtra("user");
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtIntro = (EditText) findViewById(R.id.et_intro);
        mEtName.setText(mUser.getName());
        mEtIntro.setText(mUser.getIntro());
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // The name is trimmed but the intro is sent exactly as typed. An empty name is not checked
        // here.
        String name = mEtName.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("userid", mUser.getUserid());
        params.put("username", name);
        params.put("intro", mEtIntro.getText().toString());
        // The avatar is sent unchanged alongside the edited fields.
        params.put("avatar", mUser.getAvatar());
        HttpUtils.post(Api.User.UPDATE, params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Any status other than "ok" is treated as a name clash, including a missing
                // status, for which optString returns "".
                if (!"ok".equals(response.optString("status"))) {
                    // user/update refuses a name another user has, as register does
                    Toast.makeText(IntroActivity.this, getResources().getString(R.string.username_already_exist), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(IntroActivity.this, getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                // RESULT_OK is set only here. Leaving by back keeps the default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only a toast is shown; the edits stay in the fields for another attempt.
                Toast.makeText(IntroActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
