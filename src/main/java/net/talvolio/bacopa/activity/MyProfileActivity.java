/*
 * Profile screen that shows the user passed in the launching intent and lets them replace the
 * avatar or open the introduction editor. Changing the avatar is a chain of callbacks. An upload
 * token is fetched, then an image is picked from the gallery or taken with the camera and cropped
 * square into mUploadFile. It is uploaded under the key img/ plus the file name, and that key is
 * saved to the user record before the profile is reloaded. onActivityResult routes each step by
 * request code, and token, mTempFile and mUploadFile carry state between the steps.
 */
package net.talvolio.bacopa.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.easemob.chatuidemo.utils.CommonUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.constant.Config;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.FileUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.ImageUtils;
import net.talvolio.bacopa.views.RoundedTransformation;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends Activity {
	/**
	 * Request codes for the camera, the gallery and the intro editor. They must differ from each
	 * other and from Crop.REQUEST_CROP, since onActivityResult switches on all of them.
	 */
	private static final int TAKE_PICTURE = 100;
	private static final int PICK_IMAGE = 101;
	private String[] items;

	private String mId;
	private Transformation mTransformation;
	private User mCurrentUser;

	private File mTempFile;
	private File mUploadFile;
	private UploadManager mUploadManager;
	private ProgressDialog mProgressDialog;
	private String token;

	@InjectView(R.id.iv_avatar)
	ImageView mImageViewAvatar;
	@InjectView(R.id.tv_nickname)
	TextView mTextViewNickName;
	@InjectView(R.id.tv_introduction)
	TextView mTextViewIntroduction;
	@InjectView(R.id.iv_flag)
	ImageView mIvFlag;
	public static final int BACK_REFRESH = 102;

	@OnClick(R.id.ib_back)
	public void back() {
		// Returns RESULT_OK whichever way the screen is left, as onBackPressed does too.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * from selects the source once the token arrives: 1 opens the gallery, 2 the camera, and any
	 * other value only stores the token. Because the picker starts only from this callback, the
	 * token is set before any crop can reach uploadAvatar.
	 */
	private void changeAvatar(final int from) {
		if (CommonUtils.isNetWorkConnected(this)) {
			HttpUtils.get("https://sev-1.service.example/user/qntoken?userid=" + Apptools.getCurrentUserId(this),
					null, new JsonHttpResponseHandler("utf-8") {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								token = response.getString("uptoken");
								if (from == 1)
									pickImage();
								else if (from == 2)
									takePhoto();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							showToast(getResources().getString(
									R.string.network_not_available));
						}
					});
		} else {
			showToast(getResources().getString(
					R.string.network_not_available));
		}
	}

	@OnClick(R.id.tv_modify_profile)
	public void modifyProfile() {
		new AlertDialog.Builder(this).setItems(items,
				new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int id) {
						// The index follows items built in initData. 0 (pick_image) leads to
						// changeAvatar(1), 1 (take_picture) to changeAvatar(2), and 2
						// (edit_profile) opens IntroActivity for a BACK_REFRESH result.
						switch (id) {
						case 0:
							changeAvatar(1);
							break;
						case 1:
							changeAvatar(2);
							break;
						case 2:
							Intent intent = new Intent(MyProfileActivity.this,
									IntroActivity.class);
							intent.putExtra("user", mCurrentUser);
							startActivityForResult(intent, MyProfileActivity.BACK_REFRESH);
							break;
						default:
							break;
						}
					}
				}).create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		ButterKnife.inject(this);
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				handleTakedPicture();
			}
			break;
		case PICK_IMAGE:
			if (resultCode == RESULT_OK) {// 回调成功
				handlePickedPicture(data.getData());
			}
			break;
		// Both handlers set the crop output to mUploadFile, so a successful crop goes straight to
		// upload.
		case Crop.REQUEST_CROP:
			if (resultCode == RESULT_OK) {
				uploadAvatar();
			}
			break;
		case BACK_REFRESH:
			if (resultCode == RESULT_OK) {
				refreshProfile();
			}
			break;
		}
	}

	private void uploadAvatar() {
		// Does nothing when no crop target file was created, for example when
		// generateImageTempFile threw.
		if (mUploadFile != null) {
			showProgressDialog();
			mUploadManager.put(mUploadFile, "img/" + mUploadFile.getName(),
					token, new UpCompletionHandler() {

						@Override
						public void complete(String key,
								ResponseInfo responseInfo,
								org.json.JSONObject response) {
							mProgressDialog.dismiss();
							// Only status 200 counts as success. The stored avatar key must match
							// this upload key, which updateInfo rebuilds from the same file name.
							if (200 == responseInfo.statusCode) {
								updateInfo();
							} else {
								showToast(getResources().getString(
										R.string.upload_failed));
							}
						}
					}, null);
		}
	}

	/**
	 * upload success then update user avatar url
	 */
	private void updateInfo() {
		// Sends mCurrentUser's name and intro alongside the new avatar key, so those fields go
		// back with their current values.
		RequestParams params = new RequestParams();
		params.put("userid", Apptools.getCurrentUserId(this));
		params.put("avatar", "img/" + mUploadFile.getName());
		params.put("username", mCurrentUser.getName());
		params.put("intro", mCurrentUser.getIntro());
		HttpUtils.post("https://sev-1.service.example/user/update", params,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						mProgressDialog.dismiss();
						showToast(getResources().getString(
								R.string.update_success));
						refreshProfile();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						mProgressDialog.dismiss();
					}
				});
	}

	/**
	 * after a picture is taken, compress it and start cropping
	 */
	public void handleTakedPicture() {
		try {
			mUploadFile = FileUtils.generateImageTempFile();
			// The camera wrote its image to mTempFile. It is decoded down-sampled for a 200 by 200
			// target and recompressed to a new file, which is what the crop reads.
			Bitmap bitmap = ImageUtils.decodeSampleBitmapFromFile(
					mTempFile.getAbsolutePath(), 200, 200);
			File temp = ImageUtils.compressBitmapToFile(bitmap);

			new Crop(Uri.fromFile(temp))
					.output(Uri.fromFile(mUploadFile)).asSquare()
					.start(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void handlePickedPicture(Uri uri) {
		try {
			// A gallery image is cropped straight from its content uri, without the resampling
			// step used for camera pictures.
			mUploadFile = FileUtils.generateImageTempFile();
			new Crop(uri).output(Uri.fromFile(mUploadFile))
					.asSquare().start(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showProgressDialog() {
		// Created once with the uploading message and reused for later uploads.
		if (null == mProgressDialog) {
			mProgressDialog = new ProgressDialog(this, 0);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(getResources().getString(
					R.string.uploading));
		}
		mProgressDialog.show();
	}

	private void takePhoto() {
		// Camera capture needs external storage for its output file, so without it only a toast is
		// shown.
		if (isStorageMounted()) {
			try {
				mTempFile = FileUtils.generateImageTempFile();
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mTempFile));
				startActivityForResult(intent, TAKE_PICTURE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			showToast(getResources().getString(
					R.string.no_storage_devices));
		}
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	private boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private void initData() {
		items = new String[] {
				getResources().getString(R.string.pick_image),
				getResources().getString(R.string.take_picture),
				getResources().getString(R.string.edit_profile)};
		mUploadManager = HttpUtils.newUploadManager();
		mId = Apptools.getCurrentUserId(this);
		mTransformation = new RoundedTransformation(8, 0);
		// The launching intent must carry a serializable User under the key user, since setProfile
		// reads it at once.
		mCurrentUser = (User) getIntent().getSerializableExtra("user");
		setProfile(mCurrentUser);
	}

	private void refreshProfile() {
		// Reloads the user by id. On failure the screen keeps what it shows. On success the parsed
		// user replaces mCurrentUser, so later updates send the fresh name and intro.
		HttpUtils.post("https://sev-1.service.example/user/detail?userid=" + mId, null,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						mCurrentUser = com.alibaba.fastjson.JSONObject
								.parseObject(responseString, User.class);
						mCurrentUser.Update();
						setProfile(mCurrentUser);
					}
				});
	}

	private void setProfile(User user) {
		// With no avatar key the image view keeps its layout image. Otherwise the key is appended
		// to the CDN base and the image rounded by mTransformation, with default_head shown while
		// loading or on error.
		if (user.getAvatar() != null) {
			Picasso.with(MyProfileActivity.this)
					.load("http://cdn.service.example/" + user.getAvatar())
					.transform(mTransformation).fit()
					.placeholder(R.drawable.default_head)
					.error(R.drawable.default_head).into(mImageViewAvatar);
		}
		mTextViewNickName.setText(user.getName());
		mTextViewIntroduction.setText(user.getIntro());
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the app's cache directory on external storage when the screen is destroyed.
		File cache = new File(Environment.getExternalStorageDirectory(),
				Config.CACHE_DIR);
		if (cache.exists()) {
			FileUtils.deleteFile(cache.getAbsolutePath());
		}
	}
}
