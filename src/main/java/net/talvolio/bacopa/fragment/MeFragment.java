/*
 * Shows the signed-in user's profile and controls a bound VPN service. onViewCreated renders the
 * locally stored User, then requests user/detail and re-renders with the server copy, which it
 * also saves. Row taps open other screens, several through the host activity with MODIFY_REFRESH.
 * onCreateView posts attachService, which starts and binds SSJVPNService. On connection the
 * fragment registers its callback and, on a background thread, stops the service, kills leftover
 * processes named in pid files, recopies the bundled binaries and marks them executable. The VPN
 * toggle then starts or stops the service, and onDestroyView unbinds and drops pending posts.
 */
package net.talvolio.bacopa.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.easemob.chatuidemo.BacopaApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import eu.chainfire.libsuperuser.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import net.talvolio.bacopa.ISSJCallback;
import net.talvolio.bacopa.ISSJService;
import net.talvolio.bacopa.R;
import net.talvolio.bacopa.activity.CallActivity;
import net.talvolio.bacopa.activity.ChooseNationalityActivity;
import net.talvolio.bacopa.activity.FansActivity;
import net.talvolio.bacopa.activity.FeedActivity;
import net.talvolio.bacopa.activity.FollowNationalityActivity;
import net.talvolio.bacopa.activity.FollowsActivity;
import net.talvolio.bacopa.activity.MyProfileActivity;
import net.talvolio.bacopa.activity.ResponseActivity;
import net.talvolio.bacopa.activity.StudioActivity;
import net.talvolio.bacopa.bean.Nation;
import net.talvolio.bacopa.bean.User;
import net.talvolio.bacopa.utils.Apptools;
import net.talvolio.bacopa.utils.HttpUtils;
import net.talvolio.bacopa.views.RoundedTransformation;
import net.talvolio.bacopa.views.togglebutton.ToggleButton;
import net.talvolio.bacopa.vpn.SSJConsole;
import net.talvolio.bacopa.vpn.SSJVPNService;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeFragment extends Fragment {
	/**
	 * Passed to the host activity's startActivityForResult, so those results reach the activity's
	 * onActivityResult, not this fragment's, which only handles request code 0.
	 */
	public static final int MODIFY_REFRESH = 202;

    /**
     * Reflects the server's studio open flag in setProfile; user toggles post to studio/open or
     * studio/close.
     */
    @InjectView(R.id.toggle_studio_all_in_one)
    ToggleButton mTgStudio;


    @InjectView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @InjectView(R.id.tv_nickname)
    TextView mTvNickname;
    @InjectView(R.id.tv_introduce)
    TextView mTvIntroduce;
    @InjectView(R.id.tv_follows)
    TextView mTvFollows;
    @InjectView(R.id.tv_fans)
    TextView mTvFans;
    @InjectView(R.id.tv_post)
    TextView mTvPost;
    @InjectView(R.id.tv_response)
    TextView mTvResponse;
    @InjectView(R.id.tv_country)
    TextView mTvCountry;
    @InjectView(R.id.iv_country)
    ImageView mIvCountry;
    @InjectView(R.id.tv_follow_country)
    TextView mTvFollowCountry;
    /**
     * Read once in initData and used as the userid in the user/detail query.
     */
    private String mId;
    /**
     * Applied to the avatar only; the flag image is loaded without it.
     */
    private Transformation mTransformation;
    /**
     * Starts as the local stored copy and is replaced on each successful refresh; header and
     * followCountry pass parts of it on.
     */
    private User mCurrentUser;

    @OnClick(R.id.layout_header)
    public void header() {
    	Intent intent=new Intent(getActivity(), MyProfileActivity.class);
    	// Putting User into an Intent extra requires it to be Serializable or Parcelable.
    	intent.putExtra("user",	mCurrentUser);
    	
    	// Started through the activity, not the fragment, so the result arrives at the activity
    	// with MODIFY_REFRESH.
    	getActivity().startActivityForResult(intent,MODIFY_REFRESH);
    }

    @OnClick(R.id.layout_follow)
    public void follow() {
    	Intent intent=new Intent(getActivity(), FollowsActivity.class);
    	getActivity().startActivityForResult(intent,MODIFY_REFRESH);
    }

    @OnClick(R.id.layout_fans)
    public void fans() {
    	Intent intent=new Intent(getActivity(), FansActivity.class);
    	getActivity().startActivityForResult(intent,MODIFY_REFRESH);
    }

    @OnClick(R.id.layout_post)
    public void post() {
    	Intent intent=new Intent(getActivity(), CallActivity.class);
    	// Started from the fragment with no request code, so no result comes back.
    	startActivity(intent);
    }

    @OnClick(R.id.layout_response)
    public void response() {
    	Intent intent=new Intent(getActivity(), ResponseActivity.class);
    	startActivity(intent);
    }

    @OnClick(R.id.layout_studio)
    public void studio() {
    	Intent intent=new Intent(getActivity(), StudioActivity.class);
    	
    	// The id is read again from Apptools here rather than taken from mId.
    	intent.putExtra("userid", Apptools.getCurrentUserId(getActivity()));

    	
    	startActivity(intent);
    }


    @OnClick(R.id.layout_from_country)
    public void fromCountry() {
    	Intent intent=new Intent(getActivity(), ChooseNationalityActivity.class	);
    	
    	getActivity().startActivityForResult(intent,MODIFY_REFRESH);
    }

    @OnClick(R.id.layout_follow_country)
    public void followCountry() {
    	Intent intent=new Intent(getActivity(), FollowNationalityActivity.class);
    	// Sends the raw follow-nations value, the same field setProfile tests with
    	// TextUtils.isEmpty.
    	intent.putExtra("follownations", mCurrentUser.getFollowNations());
    	getActivity().startActivityForResult(intent,MODIFY_REFRESH);
    }
    @OnClick(R.id.layout_feedback)
    public void feedback() {
        Intent intent=new Intent(getActivity(), FeedActivity.class);
        startActivity(intent);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me,null);
        // Must run before the toggle listeners below are set, since mTgStudio and mTgVPN are null
        // until injected.
        ButterKnife.inject(this,view);
        
        // Set before attachService is posted, so the recovery thread later finds the pid files and
        // binaries under this directory.
        ddir = getActivity().getApplicationInfo().dataDir;

        mTgStudio.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                switchStudioState(on);
            }
        });

        mTgVPN.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                switchVPNState(on);
            }
        });


        // Posting defers the bind until after onCreateView returns; onDestroyView removes the post
        // if the view goes away before it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                attachService();
            }
        });
        
        return view;
    }

    /**
     * isRunning guards against repeat events: two "on" toggles in a row issue only one start.
     * Because isRunning turns true only when start is actually sent, an "on" that ended at the
     * consent screen or found no service leaves it false, and the next "on" tries again.
     */
    private void switchVPNState(boolean on) {
        if ( on ){
            if ( ! isRunning ) {
                serviceStartConnect();
            }
        } else {
            if ( isRunning ) {
                serviceStopConnect();
            }
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must come first: it sets mId and mTransformation, which refreshProfile and
        // setProfile use.
        initData();
        refreshProfile();
    }

    private void switchStudioState(boolean on) {
        // No failure handler is given, so a failed request leaves the toggle where the user put it
        // and the profile unchanged.
        RequestParams params = new RequestParams("userid", Apptools.getCurrentUserId(this.getActivity()));

        String url;
        if ( on ){
            url="https://api-server.example/studio/open";
        } else {
            url="https://api-server.example/studio/close";
        }

        HttpUtils.post(url, params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Re-reading the profile makes the toggle show the state the server now reports.
                refreshProfile();
            }
        });
    }

    private void initData() {
        mId= Apptools.getCurrentUserId(this.getActivity());
        mTransformation = new RoundedTransformation(8, 0);

        // Local lookup by id; the screen renders this stored copy before any network reply.
        mCurrentUser= User.FindOneByUserid(mId);
        setProfile(mCurrentUser);
    }

    public void refreshProfile() {
        // The userid travels in the query string with null params; onFailure is empty, so on error
        // the screen keeps the local data.
        HttpUtils.post("https://api-server.example/user/detail?userid="+mId,null,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A reply can arrive after onDestroyView, when reset has nulled the view fields;
                // returning here avoids writing to them.
                if (getView() == null) { return; }

                mCurrentUser = com.alibaba.fastjson.JSONObject.parseObject(responseString, User.class);
                // Saving the server copy means the next initData starts from this newer data.
                mCurrentUser.Update();
                setProfile(mCurrentUser);
            }
        });
    }
    /**
     * Avatar, nation and followed nations are written only when present, so a user without them
     * keeps whatever the views already show; names, counts and the studio toggle are always
     * written.
     */
    private void setProfile(User user) {
    	if(user.getAvatar()!=null){
        // The avatar value is appended to the media host as a path; the default head image shows
        // while loading and on load errors.
        Picasso.with(getActivity()).load("http://media-cdn.example/"+user.getAvatar())
                .transform(mTransformation).fit().placeholder(R.drawable.default_head).error(R.drawable.default_head).into(this.mIvAvatar);
    	}
    	
		if (user.getNation() != null) {
			// Only the exact value "zh" picks the Chinese short name; any other language,
			// including null, falls to the English one.
			if ("zh".equals(BacopaApplication.language)) {

				mTvCountry.setText(user.getNation().getCnNameSimple());
			} else {
				mTvCountry.setText(user.getNation().getEnNameSimple());
			}
			
			// The flag is resized to 60 by 38 pixels and shown without the rounded transformation.
			Picasso.with(getActivity())
				.load("http://media-cdn.example/"
						+ user.getNation().getFlag())
				.resize(60, 38).into(mIvCountry);
		}
		
		
		
		// Nations without a nationid are skipped and each shown name gets a trailing space, so two
		// valid nations A and B give "A B ".
		if (!TextUtils.isEmpty(user.getFollowNations())) {
			StringBuilder follows = new StringBuilder();

			if ("zh".equals(BacopaApplication.language)) {

				for (Nation nation : user.getFollowNationsShow()) {
					if (nation.getNationid() != null) {
						follows.append(nation.getCnNameSimple() + " ");
					}
				}
			} else {

				for (Nation nation : user.getFollowNationsShow()) {
					if (nation.getNationid() != null) {
						follows.append(nation.getEnNameSimple() + " ");
					}
				}
			}
			mTvFollowCountry.setText(follows.toString());
		}
		
		
		
        mTvNickname.setText(user.getName());
        mTvIntroduce.setText(user.getIntro());
        // Each count follows its label in parentheses, e.g. the follows string then " (3)" for a
        // user following three.
        mTvFollows.setText(this.getResources().getString(R.string.follows)+" ("+user.getFollowsCount()+")");
        mTvFans.setText(this.getResources().getString(R.string.follower)+" ("+user.getFansCount()+")");
        mTvPost.setText(this.getResources().getString(R.string.call_for)+" ("+user.getCardsCount()+")");
        mTvResponse.setText(this.getResources().getString(R.string.response)+" ("+user.getTakedCount()+")");
        
        if ( user.isStudioIsOpen() ) {
            mTgStudio.setToggleOn();
        } else {
            mTgStudio.setToggleOff();
        }
    }
    @Override
    public void onDestroyView() {
        // reset runs before deattachService, which only needs getActivity, not the views; removing
        // handler callbacks stops a still-pending attachService from binding after teardown.
        super.onDestroyView();
        ButterKnife.reset(this);
        deattachService();
        handler.removeCallbacksAndMessages(null);
    }
    

    /* service */
    Handler handler = new Handler();
    /**
     * Non-null only between onServiceConnected and a disconnect or deattachService; start and stop
     * are skipped while it is null.
     */
    private ISSJService bgService;
    /**
     * Records only whether this fragment sent start or stop; the service callback does not update
     * it.
     */
    private boolean isRunning = false;
    /**
     * Set as soon as bindService is called, before any connection, so deattachService can unbind a
     * binding that never connected.
     */
    private boolean isBound = false;

    private ServiceConnection mConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The callback and data directory are registered before the recovery starts, so the
            // service already has both when it is stopped and its files are replaced.
            bgService = ISSJService.Stub.asInterface(service);


            registerCallback();
            MeFragment.this.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Unregistering still uses bgService, so it is cleared only afterwards.
            unregisterCallback();
            MeFragment.this.onServiceDisconnected();
            bgService = null;
        }
    };



    /**
     * Both callback methods only log; service state and traffic never reach the toggle or
     * isRunning.
     */
    private ISSJCallback callback = new ISSJCallback.Stub() {
        @Override
        public void stateChanged(int state, String msg) throws RemoteException {
            Log.e("SSJCallback", "stateChanged "+msg);
        }

        @Override
        public void trafficUpdated(long txRate, long rxRate, long txTotal, long rxTotal) throws RemoteException {
            Log.e("SSJCallback", "trafficUpdated");
        }
    };
    String ddir;
    private void registerCallback() {
        try {
            bgService.registerCallback(callback);
            // Hands the service the app's data directory through sDdir, the same directory the
            // recovery writes into.
            bgService.sDdir(getActivity().getApplicationInfo().dataDir);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void unregisterCallback() {
        try {
            bgService.unregisterCallback(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every connection, so each bind of a new view repeats the stop, kill and recopy
     * sequence.
     */
    private void onServiceConnected() {
        Log.e("SSJ", "onServiceConnected");
        // The shell commands, kills and copies of the recovery run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                recovery();
            }
        }).start();
    }

    private void onServiceDisconnected() {
        Log.e("SSJ", "onServiceDisconnected");
    }


    private void attachService() {
        Log.e("SSJ", "startService");
        // Skipped while a service is connected; the intent's action is set to the service's class
        // name.
        if ( bgService == null) {
            Intent serviceIntent = new Intent(this.getActivity(), SSJVPNService.class);

            serviceIntent.setAction(SSJVPNService.class.getName());
            getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
            isBound = true;
            // Starting as well as binding keeps the service running after this fragment unbinds.
            getActivity().startService(serviceIntent);
        }
    }

    /**
     * This unregisters the callback once a connection was made, and unbinds whenever bound. The
     * callback and the connection are kept, so a new view binds with them again.
     */
    private void deattachService() {
        if ( bgService != null ) {
            if (callback != null) {
                unregisterCallback();
            }

            if (mConnection != null) {
                getActivity().unbindService(mConnection);
            }

            bgService = null;
        } else if (isBound) {
            getActivity().unbindService(mConnection);
        }
        isBound = false;
    }

    /**
     * VpnService.prepare returns an Intent only while user consent is still needed. start() then
     * waits for that activity's result, and onActivityResult comes back here once it is given. A
     * recovery still running on its thread finishes first.
     */
    private synchronized void serviceStartConnect() {
        try {
            Intent intent = VpnService.prepare(this.getActivity());

            if (intent != null) {
                startActivityForResult(intent, 0);
                return;
            }

            // If the service is not yet connected, nothing starts and isRunning stays false, even
            // though the toggle shows on.
            if ( bgService != null ) {
                bgService.start();
                isRunning = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the VPN consent screen; on RESULT_OK the start is retried, and prepare
        // now returns null. A cancelled consent does nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            serviceStartConnect();
        }
    }

    private void serviceStopConnect() {
        if ( bgService != null ){
            try {
                bgService.stop();
                isRunning = false;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the fragment's lock with serviceStartConnect, so the service is stopped first and a
     * start cannot run between the stop and the recopy.
     */
    private synchronized void recovery() {
        serviceStopConnect();
        reset();
    }

    private void reset() {
        // Leftover processes are killed before copying, so the binaries are replaced only after
        // processes started from them are gone.
        crashRecovery();
        copyAssets(BacopaApplication.getInstance());
    }

    private void crashRecovery() {
        ArrayList<String> cmd = new ArrayList<>();
        String[] tasks = {
                "ss-local",
                "ss-tunnel",
                "pdnsd",
                "redsocks",
                "tun2socks"
        };

        for (String task : tasks) {
            // The first batch sets each pid file to mode 666 before the second pass reads it; for
            // pdnsd the command is "chmod 666 <ddir>/pdnsd-vpn.pid".
            cmd.add(String.format("chmod 666 %1$s/%2$s-vpn.pid", ddir, task));
        }
        SSJConsole.runCommand(getStrings(cmd));
        cmd.clear();
        for (String task : tasks) {
            int pid_vpn = 0;

            try {
                // A missing file or non-numeric content leaves pid_vpn at 0 and that task is
                // skipped; trim removes the newline convertStreamToString appends.
                pid_vpn = Integer.valueOf(MeFragment.getStringFromFile(ddir + "/" + task + "-vpn.pid").trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ( pid_vpn != 0 ) {
                // The pid is killed both by a queued shell kill -9 and directly with killProcess;
                // its pid file is removed in the same batch after the kill.
                cmd.add(String.format("kill -9 %1$d", pid_vpn));
                android.os.Process.killProcess(pid_vpn);

                cmd.add(String.format("rm -f %1$s/%2$s-vpn.pid", ddir, task));
            }
        }

        // Runs the kills and removals in one call; with no pid files found the batch is empty.
        SSJConsole.runCommand(getStrings(cmd));
    }

    /**
     * Builds the array form SSJConsole.runCommand takes.
     */
    private String[] getStrings(ArrayList<String> cmd) {
        String[] strings = new String[cmd.size()];

        for (String s : cmd) {
            strings[cmd.indexOf(s)] = s;
        }

        return strings;
    }

    /**
     * Every file under the armeabi-v7a asset folder is copied flat into ddir, overwriting existing
     * files; chmodExes runs only after all copies succeed and only if the folder listed any files.
     * An IOException stops the remaining copies and skips the chmod.
     */
    public void copyAssets(Context ctx) {
        String path = "armeabi-v7a";

        AssetManager assets = ctx.getAssets();
        try {
            String[] files = assets.list(path);
            if ((files != null) && (files.length > 0)) {

                for (String file : files) {
                    InputStream in = assets.open(path + "/" + file);
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(ddir + "/" + file);
                        MeFragment.copyFile(in, out);
                        out.flush();
                    } finally {
                        // Closes both streams even when the copy throws.
                        in.close();
                        if (out != null) out.close();
                    }
                }
                chmodExes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read, so a
     * 2500-byte file takes chunks of 1024, 1024 and 452.
     */
    private static void copyFile(InputStream in, OutputStream out) throws java.io.IOException {

        byte[] buffer = new byte[1024];

        int read;

        while ((read = in.read(buffer)) != -1) {

            out.write(buffer, 0, read);
        }
    }

    private void chmodExes(){

        // Both binaries and the three .conf files receive mode 755.
        String[] exes = {
                "redsocks", "pdnsd", "ss-local", "ss-tunnel", "iptables", "tun2socks", "ss-local-vpn.conf", "pdnsd-vpn.conf", "ss-tunnel-vpn.conf"
        };

        ArrayList<String> cmds = new ArrayList<>();
        for (String executable : exes) {
            cmds.add("chmod 755 " + this.ddir + "/" + executable);
        }
        runCommand( cmds);
    }

    /**
     * Runs the commands through a non-root sh session with a 10-second watchdog; waitForIdle
     * blocks the caller, which here is the recovery thread.
     */
    private static void runCommand(ArrayList<String> cmds){
        Shell.Builder builder = new Shell.Builder();
        builder.useSH();
        builder.setWatchdogTimeout(10);

        Shell.Interactive shell = builder.open();
        shell.addCommand(cmds);
        shell.waitForIdle();
        shell.close();
    }

    /**
     * Each line gets a trailing newline, so a pid file holding "1234" yields "1234\n".
     */
    public static String convertStreamToString(InputStream is) throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;

        while ((line = reader.readLine()) != null)
        {
            sb.append(line).append("\n");
        }

        reader.close();

        return sb.toString();
    }


    /**
     * Read and open failures propagate to the caller; crashRecovery catches them per task.
     */
    public static String getStringFromFile(String filePath) throws Exception
    {
        FileInputStream fin = new FileInputStream(new File(filePath));

        String ret = convertStreamToString(fin);
        fin.close();

        return ret;
    }

    /**
     * Drives switchVPNState; its on/off state is never set from the service's actual state.
     */
    @InjectView(R.id.toggle_vpnstart)
    ToggleButton mTgVPN;
}
