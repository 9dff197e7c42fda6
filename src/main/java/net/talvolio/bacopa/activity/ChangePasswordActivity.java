/*
 * Lets the user change the password. savePwd checks the three inputs locally and, only when every
 * check passes, posts the old and new passwords, each passed through StringUtils.encryptMd5,
 * together with the user id. On an "ok" status it stores the transformed new password in
 * BacopaApplication and closes the screen; the known wrong-old-password message clears the old
 * field instead.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.easemob.chatuidemo.BacopaApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ChangePasswordActivity extends Activity {
    @InjectView(R.id.et_pwd)
    EditText mEditTextPassword;
    @InjectView(R.id.et_new_pwd)
    EditText mEditTextNewPassword;
    @InjectView(R.id.et_repwd)
    EditText mEditTextRePassword;

    @OnClick(R.id.ib_back)
    public void back() {
        finish();
    }

    @OnClick(R.id.btn_save)
    public void savePwd() {
        // newpwd is final so the response handler can store it on success.
        final String oldpwd = mEditTextPassword.getText().toString();
        final String newpwd = mEditTextNewPassword.getText().toString();
        String repwd = mEditTextRePassword.getText().toString();
        // The checks run in this order and stop at the first failure, so only one message shows:
        // empty fields, new equal to old, mismatched confirmation, length outside 6 to 20, then
        // Apptools.checkPassword. Example: a new password "abc12" that matches its confirmation
        // fails on length, since 5 < 6.
        if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(repwd)) {
            Toast.makeText(this, getResources().getString(R.string.input_cannot_null), Toast.LENGTH_SHORT).show();
        } else if (oldpwd.equals(newpwd)) {
            Toast.makeText(this, getResources().getString(R.string.password_are_identical), Toast.LENGTH_SHORT).show();
        } else if (!newpwd.equals(repwd)) {
            Toast.makeText(this, getResources().getString(R.string.enter_inconsistent), Toast.LENGTH_SHORT).show();
        } else if (newpwd.length() < 6 || newpwd.length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.length_range), Toast.LENGTH_SHORT).show();
        } else if (!Apptools.checkPassword(newpwd)) {
            Toast.makeText(this, getResources().getString(R.string.input_wrong), Toast.LENGTH_SHORT).show();
        } else {
            final RequestParams params = new RequestParams();
            params.put("oldpassword", StringUtils.encryptMd5(oldpwd));
            params.put("newpassword", StringUtils.encryptMd5(newpwd));
            params.put("userid", Apptools.getCurrentUserId(this));
            // A network or HTTP failure shows network_error; the JSON handler decodes the body as
            // UTF-8.
            HttpUtils.post("https://api.service.example/user/changePwd", params, new JsonHttpResponseHandler("utf-8") {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only status "ok" counts as success. The cached password is updated with
                        // the same encryptMd5 form that was sent. Any other reply whose message
                        // differs shows nothing, and a missing key lands in the JSONException
                        // branch.
                        if ("ok".equals(response.getString("status"))) {
                            Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.update_success), Toast.LENGTH_SHORT).show();
                            BacopaApplication.getInstance().setPassword(StringUtils.encryptMd5(newpwd));
                            finish();
                        } else if ("old password is wrong".equals(response.getString("message"))) {
                            Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.old_pwd_wrong), Toast.LENGTH_SHORT).show();
                            // Clears only the old-password field so the user can retype it while
                            // the new entries stay.
                            mEditTextPassword.setText(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.inject(this);
    }

}
