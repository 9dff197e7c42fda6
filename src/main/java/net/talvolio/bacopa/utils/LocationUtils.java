/*
 * Measures the distance from the app's stored current position to a point and formats it.
 * getDistan falls back to a localized "unknown area" string when no position is known; otherwise
 * it measures in meters with DistanceUtil and formatDistance picks m, km or ">100km".
 */
package net.talvolio.bacopa.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.easemob.chatuidemo.BacopaApplication;

import net.talvolio.bacopa.R;

public class LocationUtils {
	private static double getDistance(double latitude, double longitude){
		LatLng pt1 = new LatLng(latitude, longitude);
		LatLng pt2 = new LatLng(BacopaApplication.getInstance().mLatitude, BacopaApplication.getInstance().mLongitude);
		return DistanceUtil.getDistance(pt1, pt2);
	}
	public static String formatDistance(double meter){
		// Truncates toward zero: 999.9 gives "999m".
		long dt = new Double(meter).longValue();
		String distanstr = "";
		if(dt < 1000){
			distanstr = dt +"m";
		}else if (dt < 100000){
			// Integer division: 1999 gives "1km", and 100000 or more gives ">100km".
			dt = dt/1000;
			distanstr = dt +"km";
		}else{
			distanstr = ">100km";
		}
		return distanstr;
	}
	public static String getDistan(double latitude, double longitude){
		String distanstr = "";
	    // A longitude of exactly zero is taken to mean no position fix yet.
	    if(BacopaApplication.getInstance().mLongitude == 0)
	    {
	        distanstr = BacopaApplication.getInstance().getResources().getString(R.string.unknow_area);
	    }
	    else
	    {		    		
	    	distanstr = formatDistance(getDistance(latitude, longitude));
    	}
		return distanstr;
	}
}
