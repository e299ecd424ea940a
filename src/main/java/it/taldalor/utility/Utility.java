/*
 * Static helpers that hash strings to MD5 hex, split off file extensions, copy files byte by byte,
 * and read screen size, status bar height and density conversions from Android display metrics;
 * the methods share no state and can be called in any order.
 */
package it.taldalor.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;

public class Utility {
	
	static private final String TAG = "Utility";

	public static String MD5(String content) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md.reset();
			md.update(content.getBytes());
			byte[] digest = md.digest();
			// Signum 1 makes the 16 digest bytes a positive number, but toString(16) drops leading
			// zeros, so the loop pads back to 32 hex digits.
			BigInteger bigInt = new BigInteger(1,digest);
			String md5 = bigInt.toString(16);
			while(md5.length() < 32)
				md5 = "0" + md5;
			return md5;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable, and then the input comes back unhashed.
		return content;
	}

	public static String getExtension(String name) {
		// The result keeps the dot, so "a.txt" gives ".txt"; a name without a dot gives
		// substring(-1), which throws.
		return name.substring(name.lastIndexOf("."));
	}

	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				// Stops when read returns -1 at end of file.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			// The outer finally closes the input even when opening the output throws.
			in.close();
		}
	}

	public static int getStatusBarHeight(Context context) { 
		int result = 0;
		// getIdentifier returns 0 when the dimension is not found, so the height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    result = context.getResources().getDimensionPixelSize(resourceId);		    
		} 
		return result;
	}	

	public static boolean isNormalScreen(Context c)
	{
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		float h = dm.heightPixels/dm.density + getStatusBarHeight(c);
		float w = dm.widthPixels/dm.density;
		// The smaller side decides: a 360-wide screen gives true.
		float s = h;
		if(w<=s)
			s = w;
		return s<600;
	}

	static public void setAlpha(View view, float alpha)
	{
		view.setAlpha(alpha);		
	}

	public static float convertPixelsToDp(float px){
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale, so 30 px at 480 dpi gives 10 dp.
		return Math.round(px / (metrics.densityDpi / 160f));
	}

	public static float convertDpToPixel(float dp){
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return Math.round(dp * (metrics.densityDpi / 160f));
	}
	public static Point getScreenSize(Context c) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}
}
