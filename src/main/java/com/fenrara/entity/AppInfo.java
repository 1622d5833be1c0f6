/*
 * Process-wide holder of device, app and location facts in one eagerly built instance reached
 * through getInstace. init reads package, version and channel meta-data from PackageManager and
 * screen size from the display metrics. It reads the device id and MAC in separate try blocks, so
 * a failure leaves only that field null. Of the location fields only longitude and latitude can be
 * read back; the rest have setters only. The Build-based getters read the platform on every call.
 */
package com.fenrara.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device, app and last location facts, filled by init (first thing in the Application) and by
 * the location listener.
 */
public class AppInfo {
	/**
	 * Created at class load, so getInstace never returns null, even before init has run.
	 */
	private static AppInfo instance = new AppInfo();
	private String packageName;
	/** Also the database version, so it stays at least 1. */
	private int versionCode = 1;
	private String versionName;
	private String channel;
	private String imei;
	private String mac;
	private int screenWidth;
	private int screenHeight;
	private double longitude;
	private double latitude;
	private String district;
	private String street;
	private String city;
	private String addrStr;
	private float derect;
	private float radius;
	private String cityCode;

	public static void init(Context context) {
		AppInfo info = instance;
		info.packageName = context.getPackageName();
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(info.packageName, 0);
			info.versionCode = pi.versionCode;
			info.versionName = pi.versionName;
			ApplicationInfo ai = pm.getApplicationInfo(info.packageName, PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Stays null when the manifest has no meta-data block or no UMENG_CHANNEL entry.
				info.channel = ai.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// When the package is not found, versionCode keeps its default of 1 and versionName
			// stays null.
			e.printStackTrace();
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		info.screenWidth = dm.widthPixels;
		// Pixel size of the display when init runs; nothing here updates it afterwards.
		info.screenHeight = dm.heightPixels;
		try {
			info.imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no permission to read the device id
		}
		try {
			// The application context is used to look up the Wi-Fi service.
			info.mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			// no wifi service
		}
	}

	public static AppInfo getInstace() {
		return instance;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getChannel() {
		return channel;
	}

	public String getImei() {
		return imei;
	}

	public String getFirmware() {
		return Build.DISPLAY;
	}

	public String getPhone_model() {
		return Build.MODEL;
	}

	public String getResolution() {
		// For example 1080 and 1920 give "1080*1920"; before init this gives "0*0".
		return screenWidth + "*" + screenHeight;
	}

	public String getMac() {
		return mac;
	}

	public String getSystem_version() {
		return Build.VERSION.RELEASE;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public void setDerect(float derect) {
		this.derect = derect;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
