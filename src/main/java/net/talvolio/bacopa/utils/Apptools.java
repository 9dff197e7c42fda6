/*
 * Keeps app-wide state: a few flags and strings saved in the private "appstate" SharedPreferences
 * file, plus values held only in static fields (a user cache, an order flag and a language-code
 * table). Each preference getter and setter opens the same file under a fixed key, so a value
 * written by one setter is what the matching getter reads back. Static helpers also check username
 * and password formats with regular expressions and look up users by id.
 */
package net.talvolio.bacopa.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chatuidemo.BacopaApplication;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.talvolio.bacopa.bean.User;

import org.apache.http.Header;
import org.json.JSONObject;

public class Apptools {
	private static String prefsName = "appstate";
	public static final String CURRENT_USERID_TAG = "cuid";
	/**
	 * User cache keyed by user id; getUserWithId reads it.
	 */
	private static Map<String , User> allUsers = new HashMap<String, User>();
	/**
	 * Maps device language codes to the codes getOsLanguage returns; filled once by the static
	 * block below.
	 */
	private static HashMap<String, String> country = new HashMap<String, String>();
	private static Set<String> countries = new HashSet<String>();
	public static String getOsLanguage() {
		String lang = "en";
		// An unset or unmapped language falls back to "en"; for example "ja" gives "jp" and "ko"
		// gives "kor".
		if (country.containsKey(BacopaApplication.language))
			lang = country.get(BacopaApplication.language);
		return lang;
	}

	static {
		country.put("zh", "zh");
		country.put("ja", "jp");
		country.put("es", "spa");
		country.put("th", "th");
		country.put("ru", "ru");
		country.put("de", "de");
		country.put("nl", "nl");
		country.put("en", "en");
		country.put("ko", "kor");
		country.put("fr", "fra");
		country.put("ar", "ara");
		country.put("pt", "pt");
		country.put("it", "it");
		country.put("el", "el");
	}

	public static boolean isFirstStart(Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// A key that was never written reads as true: only setNotFirstStart writes it.
		return sp.getBoolean("firstStart", true);
	}

	public static boolean isThirdPartyLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// Defaults to false until setThirdPartyLogin has stored a value.
		return sp.getBoolean("third_party_login", false);
	}

	public static void setThirdPartyLogin(Context context, boolean thirdPartyLogin) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("third_party_login", thirdPartyLogin);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a following getter already sees the new value.
		e.apply();
	}

	public static void setCurrentUserId(Context context, String userid) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(CURRENT_USERID_TAG, userid);
		e.apply();
	}

	public static String getCurrentUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		// Returns null when no user id has been stored.
		return sp.getString(CURRENT_USERID_TAG, null);
	}

	public static void setUpToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("uptoken", token);
		e.apply();
	}

	public static String getUpToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return sp.getString("uptoken", null);
	}
	public static void setNotFirstStart(Context context){
		SharedPreferences sp = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("firstStart", false);
		e.apply();
	}

	public static boolean checkUsername(String username){
		// Accepts 6 to 25 characters, each an ASCII letter, digit, whitespace, underscore, hyphen
		// or CJK ideograph in U+4E00 to U+9FA5; "ab_123" passes, "abc" is too short.
		String pattern = "^[a-zA-Z0-9\\s\u4E00-\u9FA5_-]{6,25}$";
		return username.matches(pattern);
	}
	public static boolean checkPassword(String pass){
		// Only lowercase letters are allowed, so "Secret1" fails while "secret1" passes.
		String pattern = "^[a-z0-9_-]{6,20}$";
		return pass.matches(pattern);
	}
	public static User getUserWithId(String userid){
		User u = allUsers.get(userid);
		// On a cache miss the request is only started asynchronously and this call returns null at
		// once; the success handler shown does not put anything into the cache.
		if(u == null)
		{
			HttpUtils.get("https://server.example/user/detail?userid=" + userid, null, new JsonHttpResponseHandler("utf-8"){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
		return u;
	}
	/**
	 * Held in memory only, so it reads false again after the process restarts.
	 */
	private static boolean hasOrder = false;
	public static void Order(boolean fhasorder){
		hasOrder = fhasorder;
	}
	public static boolean hasOrder(){
		return hasOrder;
	}
}
