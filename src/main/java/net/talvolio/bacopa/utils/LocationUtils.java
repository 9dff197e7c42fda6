package net.talvolio.bacopa.utils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.easemob.chatuidemo.BacopaApplication;

import net.talvolio.bacopa.R;

public class LocationUtils {
	/**
	 * Metres from the given point to the position last stored on the application.
	 */
	private static double getDistance(double jing, double Wei){
		LatLng pt1 = new LatLng(jing, Wei);
		LatLng pt2 = new LatLng(BacopaApplication.getInstance().mLatitude, BacopaApplication.getInstance().mLongitude);
		double meter = DistanceUtil.getDistance(pt1, pt2);
		return meter;
	}
	/**
	 * Truncates to whole metres first: 999.9 gives "999m", 1500 gives "1km", 99999 gives "99km".
	 */
	public static String formatDistance(double meter){
		long dt = new Double(meter).longValue();
		String distanstr = "";
		if(dt < 1000){
			distanstr = dt +"m";
		}else if (dt < 100000){
			dt = dt/1000;
			distanstr = dt +"km";
		}else{
			distanstr = ">100km";
		}
		return distanstr;
	}
	public static String getDistan(double jing, double Wei){
		String distanstr = "";
	    // A longitude of exactly 0 is taken to mean no position yet.
	    if(BacopaApplication.getInstance().mLongitude == 0)
	    {
	        distanstr = BacopaApplication.getInstance().getResources().getString(R.string.unknow_area);
	    }
	    else
	    {		    		
	    	double meter = getDistance(jing, Wei);
	    	distanstr = formatDistance(meter);
    	}
		return distanstr;
	}
}
