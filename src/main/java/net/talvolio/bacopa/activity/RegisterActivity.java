/*
 * Registration screen. Once the terms box is checked and the input passes local checks, it posts
 * the new account to the server, logs in with the same credentials, then logs into the
 * EMChatManager chat service and opens MainActivity. Each step starts the next from its success
 * callback: register's handler calls login, and login's handler calls loginHXServer.
 * registerDialog and the clickable state of mBtnRegister are shared across this chain. The button
 * is disabled before the first request, and the dialog is shown when that request starts. Login
 * failures return to MyLoginActivity.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.BacopaApplication;
import com.easemob.chatuidemo.utils.CommonUtils;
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

public class RegisterActivity extends Activity {

    @InjectView(R.id.et_username)
    EditText mEditTextUsername;
    @InjectView(R.id.et_password)
    EditText mEditTextPassword;
    @InjectView(R.id.et_repeat_password)
    EditText mEditTextRepeatPassword;
    @InjectView(R.id.cb_use_term)
    CheckBox mCheckBoxUseTerm;
    @InjectView(R.id.btn_register)
    Button mBtnRegister;
    /**
     * Created lazily on the first register request and reused afterwards. login only changes its
     * message, which relies on the register request's onStart having already created it.
     */
    private ProgressDialog registerDialog;
    /**
     * Filled from the login response. loginHXServer reads its name on success and deletes it if
     * the chat login fails.
     */
    private User user;

    /**
     * Opens MyLoginActivity and finishes, so this screen is not left on the back stack.
     */
    @OnClick(R.id.btn_back)
    public void back (){
        Intent intent=new Intent(this,MyLoginActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_register)
    public void registerBtn(){
        register();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myregester);
        // Injection must come after setContentView so the views exist, and before
        // initCheckBoxUseTerm, which uses mCheckBoxUseTerm.
        ButterKnife.inject(this);
        initCheckBoxUseTerm();
    }

    /**
     * 设置用户使用条款的显示，和点击事件
     */
    private void initCheckBoxUseTerm(){
        SpannableString spannableString = new SpannableString(getString(R.string.i_have_read_term));
        // The clickable range comes from string resources so it can follow each translation of the
        // sentence. parseInt throws if either resource is not a plain integer.
        int start=Integer.parseInt(getString(R.string.term_click_start));
        int end=Integer.parseInt(getString(R.string.term_click_end));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegisterActivity.this,UserTermActivity.class));
            }
        },start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCheckBoxUseTerm.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; without it the span text
        // does not react.
        mCheckBoxUseTerm.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showRegisterDialog(){
        if(registerDialog == null){
            registerDialog = new ProgressDialog(this, 0);
            registerDialog.setCanceledOnTouchOutside(false);
        }
        // The message is set again on every show because login overwrites it with the signing
        // text.
        registerDialog.setMessage(getResources().getString(R.string.registering));
        registerDialog.show();
    }

    private void dismissRegisterDialog(){
        // This guard allows several callbacks in the chain to call it safely, even when the dialog
        // was never created or is already closed.
        if(registerDialog != null && registerDialog.isShowing()){
            registerDialog.dismiss();
        }
    }

    private void show(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检测输入的用户名、密码，重复密码是否合规
     */
    private boolean validateInput(String username, String password, String repeatPassword){
        // Checks run in order, and only the first failing one shows a toast. Example: with a valid
        // username and password "abc" repeated as "abc", the match check passes and the length
        // check fails, so only pwd_length is shown.
        boolean inputValidate = false;
        if (!Apptools.checkUsername(username)) {
            Toast.makeText(this, getResources().getString(R.string.username_cannot_use), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(password, repeatPassword)) {
            Toast.makeText(this, getResources().getString(R.string.pwd_inconsistent), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, getResources().getString(R.string.pwd_length), Toast.LENGTH_SHORT).show();
        } else if (!Apptools.checkPassword(password)) {
            Toast.makeText(this, getResources().getString(R.string.pwd_cannot_use), Toast.LENGTH_SHORT).show();
        } else {
            inputValidate = true;
        }
        return inputValidate;
    }


    /**
     * Apart from showing a toast, this does nothing when the terms box is unchecked, the input is
     * invalid, or no network is connected.
     */
    public void register() {
        if (!mCheckBoxUseTerm.isChecked()) {
            Toast.makeText(this, getString(R.string.you_not_agree_term), Toast.LENGTH_SHORT).show();
            return;
        }
        final String UserName = mEditTextUsername.getText().toString();
        final String Password =  mEditTextPassword.getText().toString();
        String passwordAgain = mEditTextRepeatPassword.getText().toString();
        if (validateInput(UserName,Password,passwordAgain)){
            if (!CommonUtils.isNetWorkConnected(this)) {
                show(getResources().getString(R.string.network_not_available));
            } else {
                RequestParams mParams = new RequestParams();
                mParams.put("username", UserName);
                // The password is sent as the digest from StringUtils.encryptMd5. login sends the
                // same digest, so the two requests agree.
                mParams.put("password", StringUtils.encryptMd5(Password));
                mParams.put("oslanguage", Apptools.getOsLanguage());
                // Disabled before the request so a second tap cannot start a parallel
                // registration. Each failure branch in this handler re-enables it.
                mBtnRegister.setClickable(false);
                HttpUtils.post("https://api.example/user/register", mParams, new JsonHttpResponseHandler("utf-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // On ok, the button stays disabled and the dialog stays open because
                            // login continues the chain, passing the raw password on.
                            if ("ok".equals(response.getString("status"))){
                                login(UserName, Password);
                            }else if ("用户名已存在".equals(response.getString("message"))){
                                show(getResources().getString(R.string.username_already_exist));
                                mBtnRegister.setClickable(true);
                                dismissRegisterDialog();
                            }else {
                                show(getResources().getString(R.string.register_failed));
                                mBtnRegister.setClickable(true);
                                dismissRegisterDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            show(getResources().getString(R.string.register_failed));
                            mBtnRegister.setClickable(true);
                            dismissRegisterDialog();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        dismissRegisterDialog();
                        show(getResources().getString(R.string.register_failed));
                        mBtnRegister.setClickable(true);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Showing the dialog here also ensures registerDialog is non-null before
                        // login calls setMessage on it.
                        showRegisterDialog();
                    }
                });
            }
        }
    }

    private void login(final String username,final String password){
        // Reuses the dialog that register already showed and changes only its text.
        registerDialog.setMessage(getResources().getString(R.string.signing));
        RequestParams mParams = new RequestParams();
        mParams.put("username", username);
        mParams.put("password", StringUtils.encryptMd5(password));
        mParams.put("oslanguage", Apptools.getOsLanguage());
        HttpUtils.post("https://api.example/user/login", mParams, new JsonHttpResponseHandler("utf-8"){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if ("ok".equals(response.getString("status"))){
                        // The user is parsed from the nested user JSON string and saved through
                        // Update. Its id is stored as the current user before the chat login
                        // starts.
                        user = JSON.parseObject(response.getString("user"), User.class);
                        user.Update();
                        Apptools.setCurrentUserId(RegisterActivity.this, user.getUserid());
                        // The chat service receives the user id as the account name and the MD5
                        // digest as the password.
                        loginHXServer(user.getUserid(),StringUtils.encryptMd5(password));
                    }else {
                        show(getResources().getString(R.string.login_failed));
                        mBtnRegister.setClickable(true);
                        startActivity(new Intent(RegisterActivity.this,MyLoginActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                show(getResources().getString(R.string.login_failed));
                mBtnRegister.setClickable(true);
                startActivity(new Intent(RegisterActivity.this,MyLoginActivity.class));
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissRegisterDialog();
            }
        });
    }



    /**
     * On success, records the credentials in BacopaApplication, sets the chat nickname to the
     * user's name, marks that the app has started before, and opens MainActivity.
     */
    private void loginHXServer(final String username, final String pwd){
        EMChatManager.getInstance().login(username, pwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                BacopaApplication.getInstance().setUserName(username);
                BacopaApplication.getInstance().setPassword(pwd);
                EMChatManager.getInstance().updateCurrentUserNick(user.getName());
                Apptools.setNotFirstStart(RegisterActivity.this);
                startActivity(new Intent(RegisterActivity.this,MainActivity.class));
                dismissRegisterDialog();
                finish();
            }

            @Override
            public void onError(int i, String s) {
                // The work is moved to the UI thread before touching the dialog, toasts and the
                // button. The local user record is deleted so a failed chat login leaves no saved
                // current user.
                RegisterActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissRegisterDialog();
                        show(getResources().getString(R.string.login_failed));
                        mBtnRegister.setClickable(true);
                        if (user!=null)user.delete();
                        startActivity(new Intent(RegisterActivity.this,MyLoginActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * 按下返回键退出到登陆界面
     */
    @Override
    public void onBackPressed() {
        // Activity.onBackPressed already finishes this activity; the lines after it still open
        // MyLoginActivity.
        super.onBackPressed();
        startActivity(new Intent(this,MyLoginActivity.class));
        finish();
    }


}
