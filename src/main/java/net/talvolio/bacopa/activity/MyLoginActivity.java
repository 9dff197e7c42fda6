/*
 * Login screen that goes straight to the main screen when the chat SDK already reports a session,
 * and otherwise logs in in two stages. login posts the account and a hashed password to the app
 * server. On an ok status it parses and stores the user, then loginHXServer signs in to the chat
 * server with the user id and the same hash. Only after that does it open MainActivity and finish.
 * The shared loginDialog spans both stages, and user is set in the first stage and read in the
 * second.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.BacopaApplication;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLoginActivity extends Activity {
	private Handler handler;
	private User user;
	private boolean autoLogin = false;
	private ProgressDialog loginDialog;

	@OnClick(R.id.btn_login)
	public void loginBtn() {
		login();
	}

	@OnClick(R.id.btn_register)
	public void register() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Not private, because the generated injector in this package assigns these fields directly.
	 */
	@InjectView(R.id.et_account)
	EditText mEditTextAccount;
	@InjectView(R.id.et_password)
	EditText mEditTextPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On this path no layout is set and no views are injected, so the view fields stay null.
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			autoLogin = true;
			startActivity(new Intent(MyLoginActivity.this, MainActivity.class));
			finish();
		} else {
			setContentView(R.layout.activity_mylogin);
			ButterKnife.inject(this);
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}

			};
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (autoLogin) {
			return;
		}
	}

	public void login() {
		// Both inputs are trimmed, so input of only spaces counts as empty and gets the
		// input_cannot_null toast without any request.
		String username = mEditTextAccount.getText().toString().trim();
		final String password = mEditTextPassword.getText().toString().trim();

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			RequestParams params = new RequestParams();
			params.put("username", username);
			// Only the MD5 hash of the password is sent, and the same hash is later passed to the
			// chat server login.
			params.put("password", StringUtils.encryptMd5(password));
			params.put("oslanguage", Apptools.getOsLanguage());

			HttpUtils.post("https://sev-1.service.example/user/login", params,
					new JsonHttpResponseHandler("utf-8") {
						@Override
						public void onStart() {
							super.onStart();
							showLoginDialog(getResources().getString(
									R.string.signing));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// On status ok the user JSON is parsed, saved through Update, and
								// its id recorded as current user before the chat login starts.
								// Any other status picks a toast by matching the server's message
								// text, and clears the inputs only in the unknown-user and
								// wrong-password cases.
								if ("ok".equals(response.getString("status"))) {
									user = JSON.parseObject(
											response.getString("user"),
											User.class);
									user.Update();
									Apptools.setCurrentUserId(
											MyLoginActivity.this,
											user.getUserid());

									// 登陆服务器成功
									dismissLoginDialog();
									// The dialog is dismissed and shown again, so the same
									// instance now shows the chat-server stage message.
									showLoginDialog(getString(R.string.login_success_and_turn_hx));
									loginHXServer(user.getUserid(),
											StringUtils.encryptMd5(password));
								} else {
									if ("用户不存在".equals(response
											.getString("message"))) {
										// 重置输入框
										resetInput();
										show(getResources().getString(
												R.string.user_not_exist));
										dismissLoginDialog();
									} else if ("密码不正确".equals(response
											.getString("message"))) {
										resetInput();
										show(getResources().getString(
												R.string.wrong_pwd));
										dismissLoginDialog();
									} else {
										show(getResources().getString(
												R.string.login_failed));
										dismissLoginDialog();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							show(getResources().getString(
									R.string.login_failed));
							dismissLoginDialog();
						}

					});
		} else {
			show(getResources().getString(R.string.input_cannot_null));
		}

	}

	/**
	 * Signs in to the chat server. On success it saves the credentials and the nickname, marks
	 * that the app has started before, and opens MainActivity. On error it calls delete on the
	 * parsed user.
	 */
	private void loginHXServer(final String username, final String pwd) {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(username, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				BacopaApplication.getInstance().setUserName(username);
				BacopaApplication.getInstance().setPassword(pwd);
				EMChatManager.getInstance().updateCurrentUserNick(
						user.getName());
				Apptools.setNotFirstStart(MyLoginActivity.this);

				startActivity(new Intent(MyLoginActivity.this,
						MainActivity.class));
				dismissLoginDialog();
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// The error work is posted to the UI thread because it touches the dialog and
				// shows a toast.
				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoginDialog();
						show(getResources().getString(
								R.string.login_chatserver_failed));
						if (user != null) {
							user.delete();
						}
					}
				});
			}
		});
	}

	private void resetInput() {
		mEditTextAccount.setText(null);
		mEditTextPassword.setText(null);
	}

	private void showLoginDialog(String msg) {
		// One dialog is created lazily and reused, so later calls only change its message.
		if (loginDialog == null) {
			loginDialog = new ProgressDialog(this, 0);
		}
		loginDialog.setMessage(msg);
		loginDialog.setCanceledOnTouchOutside(false);
		loginDialog.show();
	}

	private void dismissLoginDialog() {
		// Checks both null and isShowing, so a call before any dialog exists, or after dismissal,
		// does nothing.
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	private void show(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
