/*
 * Feeds a list of posted cards into a list view and connects each row's buttons to network calls
 * and other screens. getView inflates or reuses a row, fills its text and picture, and installs
 * listeners for the heart, comment, cart and voice controls. One MediaPlayer, with isPlaying,
 * currentFileId and frameAnimation, is shared by all rows, so only one voice clip plays at a time,
 * and tapping the playing row stops it. Cart replies update counts through lstOfCountTextviews,
 * matched by the position tag each row carries. releasePlayer frees the shared player.
 */
package net.talvolio.bacopa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.talvolio.bacopa.R;
import net.talvolio.bacopa.activity.CommentActivity;
import net.talvolio.bacopa.activity.CoverActivity;
import net.talvolio.bacopa.activity.StudioDetailActivity;
import net.talvolio.bacopa.bean.File;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.DateUtils;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSpaceAdaper extends BaseAdapter {

	private Context mCtx;

	private List<File> mData;

	/**
	 * Shared by every row and created once in the constructor; each new clip reuses it after a
	 * reset.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Whether a clip was started and has not finished or been stopped; with currentFileId it
	 * decides whether a tap stops or switches clips.
	 */
	private boolean isPlaying;

	/**
	 * fileid of the last clip started; the "none" start value lets equals run before any clip has
	 * played.
	 */
	private String currentFileId = "none";

	/**
	 * Background animation of the player button that was tapped last; it is started with playback
	 * and stopped on completion, on a stop tap or on a switch.
	 */
	private AnimationDrawable frameAnimation;

	/**
	 * Gets one entry on every getView call, reused rows included, so the same view can be in it
	 * more than once.
	 */
	private List<TextView> lstOfCountTextviews;

	/**
	 * Current user's id, read once here and used for supporter matching and cart requests.
	 */
	private String userid;

	/**
	 * Screen size in pixels, used by setPicture to scale pictures.
	 */
	private int screenWidth;

	private int screenHeight;

	public ProfileSpaceAdaper(Context ctx, List<File> data) {
		mCtx = ctx;
		mData = data;
		userid = Apptools.getCurrentUserId(ctx);
		initMediaPlayer();
		// The data size is only an initial capacity; the list grows as rows are bound.
		lstOfCountTextviews = new ArrayList<TextView>(data.size());
		 WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);  
		 DisplayMetrics dm=mCtx.getResources().getDisplayMetrics();
		 // Fills dm from the default display, overwriting the resource metrics read on the line
		 // above.
		 wm.getDefaultDisplay().getMetrics(dm);
		 screenWidth=dm.widthPixels;
		 screenHeight=dm.heightPixels;
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// reset returns the player to idle, so the next setDataSource call is accepted.
				mediaPlayer.reset();
				isPlaying = false;
				frameAnimation.stop();
			}
		});
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
	}

	/**
	 * After release the shared player cannot be used, so call this only once the list no longer
	 * plays clips.
	 */
	public void releasePlayer() {
		mediaPlayer.release();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; rows have no stable id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final File file = mData.get(position);
		ViewHolder viewHolder;
		// On a new row the holder is stored as the tag; on a reused row the tag gives back that
		// same holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.item_studio, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvTitle.setText(file.getTitle());
		// Only the text before the first space of createtime is passed to DateUtils.
		viewHolder.tvTime.setText(DateUtils.getStudioItemDate(file
				.getCreatetime().split(" ")[0]));
		viewHolder.tvContent.setText(file.getContent());

		setPicture(viewHolder.ivPicture, file);
		setPlayerButton(viewHolder.layoutPlayer1, viewHolder.layoutPlayer2, file);

		viewHolder.tv_cart_count.setText(file.getShoppingCount());

		// A reused count view is added again, so a cart reply may find the same view several
		// times.
		lstOfCountTextviews.add(viewHolder.tv_cart_count);

		setHeartListener(viewHolder.btn_heart, file);

		setCommentListener(viewHolder.btn_comment, file);

		setViewListener(viewHolder.tvContent, file);

		// The count view and both cart buttons carry the row position. A cart tap reads the
		// button's tag, and the reply is matched against these tags.
		viewHolder.tv_cart_count.setTag(position);
		viewHolder.btn_cart_remove.setTag(position);
		viewHolder.btn_cart_add.setTag(position);
		setCartAdd(viewHolder.btn_cart_add, file);
		setCartRemove(viewHolder.btn_cart_remove, file);

		return convertView;
	}

	/**
	 * Tapping the content text opens the detail screen for this card's cardid.
	 */
	private void setViewListener(View view, final File file) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, StudioDetailActivity.class);
				intent.putExtra("cardid", file.getCardid());
				mCtx.startActivity(intent);
			}
		});
	}

	/**
	 * Shows the support count and the filled or empty heart, then installs a toggle that updates
	 * the local state at once and posts the change.
	 */
	private void setHeartListener(final Button button, final File file) {
		button.setText(file.getSupportCount());
		List<User> supporters = file.getSupporters();
		// When the flag is unset, the supporters list is scanned for the current user, and a match
		// sets the flag so later binds skip the scan.
		if (!file.isSupported()) {
			button.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ico_heart, 0, 0, 0);
			for (User user : supporters) {
				if (userid.equals(user.getUserid())) {
					file.setSupported(true);
					button.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_heart_click, 0, 0, 0);
					break;
				}
			}
		} else {
			button.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ico_heart_click, 0, 0, 0);
		}

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// supportCount is a string, so it is parsed here. For example, "5" becomes "4"
				// when removing support and "6" when adding it.
				int num = Integer.parseInt(file.getSupportCount());
				RequestParams params = new RequestParams();
				params.put("userid", Apptools.getCurrentUserId(mCtx));
				params.put("cardid", file.getCardid());
				// 如果已经支持则去掉支持，否则支持
				if (file.isSupported()) {
					file.setSupported(false);
					// The user leaves the supporters too, so the next bind does not mark it again.
					for (User user : file.getSupporters()) {
						if (userid.equals(user.getUserid())) {
							// Breaking straight after the remove ends the for-each before the
							// iterator would move past the changed list.
							file.getSupporters().remove(user);
							break;
						}
					}
					button.setText("" + (num - 1));
					file.setSupportCount("" + (num - 1));
					button.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_heart, 0, 0, 0);
					// The response handler is a bare JsonHttpResponseHandler, so the local change
					// is made whatever the server replies.
					HttpUtils.post("https://api.service.example/user/unsupport", params,
							new JsonHttpResponseHandler());
				} else {
					file.setSupported(true);
					button.setText("" + (num + 1));
					file.setSupportCount("" + (num + 1));
					button.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ico_heart_click, 0, 0, 0);
					HttpUtils.post("https://api.service.example/user/support", params,
							new JsonHttpResponseHandler());
				}

			}
		});
	}

	/**
	 * Opens comments with startActivityForResult, so mCtx must be an Activity here; the request
	 * code lets that activity update counts when the result comes back.
	 */
	private void setCommentListener(Button btn, final File file) {
		btn.setText(file.getCommentCount());
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx, CommentActivity.class);
				intent.putExtra("cardid", file.getCardid());
				intent.putExtra("commentCount", file.getCommentCount());
				((Activity) mCtx).startActivityForResult(intent,
						CommentActivity.UPDATE_COMMENTS);
			}
		});
	}

	/**
	 * On an "ok" reply, records the add on the File and shows the server's count in the row's
	 * count view.
	 */
	private void setCartAdd(final Button btn, final File file) {
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read from the tag when tapped, not captured at bind time, so a
				// reused button reports its current row.
				final int postion = (Integer) btn.getTag();
				RequestParams params = new RequestParams();
				params.put("userid", userid);
				params.put("cardid", file.getCardid());
				HttpUtils.post("https://api.service.example/cart/add", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									// Any status other than "ok" leaves both the File and the
									// views unchanged; a missing key goes to the JSONException
									// catch.
									if ("ok".equals(response.getString("status"))) {
										file.addCart();
										String count = response
												.getString("count");
										// Every stored view whose tag still equals this position
										// gets the count. A recycled view's tag holds its latest
										// bind, so views that now show other rows are skipped.
										for (TextView tv : lstOfCountTextviews) {
											if (postion == (Integer) tv
													.getTag())
												tv.setText(count);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
							}
						});
			}
		});
	}

	/**
	 * Mirrors setCartAdd with the remove endpoint and File.removeCart; the count shown is again
	 * the one the server returns.
	 */
	private void setCartRemove(final Button btn, final File file) {
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int postion = (Integer) btn.getTag();
				RequestParams params = new RequestParams();
				params.put("userid", userid);
				params.put("cardid", file.getCardid());
				HttpUtils.post("https://api.service.example/cart/remove", params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									if ("ok".equals(response.getString("status"))) {
										file.removeCart();
										String count = response
												.getString("count");
										for (TextView tv : lstOfCountTextviews) {
											if (postion == (Integer) tv
													.getTag())
												tv.setText(count);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
							}
						});
			}

		});
	}

	/**
	 * Chooses the player layout. player1 is shown when there are voices but no pictures, and
	 * player2 when there are both. Neither is shown without voices or without voicelen.
	 */
	private void setPlayerButton(LinearLayout player1, LinearLayout player2,
			final File file) {
		// Both layouts are hidden first because a reused row may still show one from an earlier
		// bind.
		player1.setVisibility(View.GONE);
		player2.setVisibility(View.GONE);
		ImageButton ib_player = null;
		TextView tv_duration = null;
		if (file.getPictures().length < 1 && file.getVoices().length > 0 && file.getVoicelen() != null) {
			player1.setVisibility(View.VISIBLE);
			ib_player = (ImageButton) player1.findViewById(R.id.ib_player1);
			tv_duration = (TextView) player1.findViewById(R.id.tv_player1);
		} else if (file.getVoices().length > 0 && file.getVoicelen() != null) {
			player2.setVisibility(View.VISIBLE);
			ib_player = (ImageButton) player2.findViewById(R.id.ib_player2);
			tv_duration = (TextView) player2.findViewById(R.id.tv_player2);
		}
		// ib_player stays null when neither branch matched, so no listener is set and the old one
		// from a reused row is kept.
		if (ib_player != null && file.getVoicelen() != null) {
			tv_duration.setText(file.getVoicelen() + "\"");
			final ImageButton playerButton = ib_player;
			ib_player.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stops the animation of the previously tapped button before taking this
					// button's background.
					if (frameAnimation != null) {
						frameAnimation.stop();
						frameAnimation = null;
					}
					frameAnimation = (AnimationDrawable) playerButton
							.getBackground();
					// A second tap on the clip that is playing stops it. A tap on another clip, or
					// when nothing plays, starts this file's first voice.
					if (isPlaying && currentFileId.equals(file.getFileid())) {
						isPlaying = false;
						frameAnimation.stop();
						mediaPlayer.stop();
						mediaPlayer.reset();
					} else {
						try {
							// A clip from another row is stopped and reset first, because
							// setDataSource needs the player to be idle.
							if (isPlaying) {
								mediaPlayer.stop();
								mediaPlayer.reset();
							}
							mediaPlayer.setDataSource("http://cdn.media.example/"
									+ file.getVoices()[0]);
							Log.i("***", "http://cdn.media.example/"
									+ file.getVoices()[0]);
							// prepareAsync() returns at once and the OnPreparedListener starts
							// the clip. An IOException leaves isPlaying and currentFileId unchanged.
							mediaPlayer.prepareAsync();
							isPlaying = true;
							currentFileId = file.getFileid();
							frameAnimation.start();
						} catch (IOException e) {
							e.printStackTrace();
							// The reset returns the player to idle after a failed setDataSource,
							// so the next tap can try again.
							mediaPlayer.reset();
						}
					}
				}
			});
		}
	}

	/**
	 * The image is hidden when there are no pictures, or when picx and picy are not both above 0.
	 */
	private void setPicture(ImageView imageView, final File file) {
		// Shows the first picture scaled to the screen width, with a cap on very tall images, and
		// opens it full screen when tapped.
		if (file.getPictures().length == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mCtx, CoverActivity.class);
					intent.putExtra("url", file.getPictures()[0]);
					mCtx.startActivity(intent);
				}
			});
			// picx and picy are the picture's stated width and height; if either is not above 0,
			// the image is hidden below.
			int width = StringUtils.IntFromString(file.getPicx());
			int height = StringUtils.IntFromString(file.getPicy());
			if (width > 0 && height > 0) {
				// Scales to the screen width with the aspect ratio kept. For example, on a
				// 1080x1920 screen a 540x2400 picture becomes 1080x4800.
				if(width!=screenWidth){
					double rate=(double)screenWidth/width;
					width=screenWidth;
					height=(int)(height*rate);
				}
				// Pictures taller than twice the screen are shrunk to one screen height. The
				// 1080x4800 example is over 3840, so with a rate of 0.4 it becomes 432x1920.
				if (height > screenHeight * 2) {
					double rate = screenHeight / (double) height;
					height = screenHeight;
					width = (int) (width * rate);
					// A minimum width of 200 then applies. For example, on a 720x1280 screen a
					// 720x16000 picture becomes 57x1280 and then 200x4491, which can again exceed
					// the screen height.
					if(width<200){
						rate=200/(double)width;
						width=200;
						height=(int)(height*rate);
					}
				} 
				imageView.setVisibility(View.VISIBLE);
				imageView.getLayoutParams().height = height;
				imageView.getLayoutParams().width = width;
				// The computed width is added to the picture path for the request, and Picasso
				// resizes the result to the same width and height set on the layout params.
				String picurl = file.getPictures()[0] + "?imageView2/2/w/" + width;
				Picasso.with(mCtx)
						.load("http://cdn.media.example/" + picurl)
						.resize(width, height)
						.placeholder(R.drawable.default_picture)
						.error(R.drawable.default_picture).into(imageView);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the row's views, filled by ButterKnife through the generated injector.
	 */
	static class ViewHolder {
		@InjectView(R.id.item_studio_btn_cart_remove)
		Button btn_cart_remove;
		@InjectView(R.id.tv_title)
		TextView tvTitle;
		@InjectView(R.id.tv_time)
		TextView tvTime;
		@InjectView(R.id.iv_pic)
		ImageView ivPicture;
		@InjectView(R.id.tv_content)
		TextView tvContent;
		@InjectView(R.id.layout_player1)
		LinearLayout layoutPlayer1;
		@InjectView(R.id.layout_player2)
		LinearLayout layoutPlayer2;
		@InjectView(R.id.item_studio_btn_heart)
		Button btn_heart;
		@InjectView(R.id.item_studio_btn_comment)
		Button btn_comment;
		@InjectView(R.id.block)
		View block;
		@InjectView(R.id.item_studio_btn_cart_add)
		Button btn_cart_add;
		@InjectView(R.id.item_studio_iv_cart)
		ImageView iv_cart;
		@InjectView(R.id.item_studio_tv_cart_count)
		TextView tv_cart_count;
		@InjectView(R.id.ib_delete)
		ImageButton ibDelete;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
			// Every row hides the delete button; the adapter sets no listener on it.
			ibDelete.setVisibility(View.GONE);
		}
	}
}
