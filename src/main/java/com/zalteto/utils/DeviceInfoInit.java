/*
 * Gathers device details into a DeviceInfo2 when constructed and saves it under the key
 * mobi_device through DeviceUtils.saveObject. DeviceDetector supplies carrier, network type and
 * advertising id; the context supplies screen size and orientation.
 */
package com.zalteto.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.TimeZone;

/**
 * 设备信息收集器，用于收集设备的详细信息，包括屏幕尺寸、网络状态、广告标识符等。
 */
public class DeviceInfoInit {

	private DeviceInfo2 deviceInfo;
	private DeviceDetector deviceDetector;
	private final Context context;

	public DeviceInfoInit(Context context) {
		this.context = context;
		this.deviceDetector = new DeviceDetector();
		// Failures are logged rather than thrown, so construction always completes; a failure
		// before the save means nothing is stored.
		try {
			this.collectDeviceInfo();
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}
	/**
	 * 收集设备信息并保存。
	 */
	private void collectDeviceInfo() {
		DeviceInfo2 devInfo = new DeviceInfo2();
		// Stored in the field first, so a failure midway leaves the partly filled object there.
		this.deviceInfo = devInfo;
		devInfo.timeZone = getTimeZoneName();
		devInfo.deviceId = DeviceUtils.getDeviceId();

		DeviceDetector.CarrierInfo info = deviceDetector.getCarrierInfo(context);
		devInfo.operator = info.operator;
		devInfo.networkType = info.networkType;

		devInfo.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		devInfo.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		devInfo.networkName = DeviceUtils.getNetworkName(context);

		DeviceDetector.IdInfo deviceInfo = deviceDetector.getIdInfo(context);
		// A null id result leaves advertisingId unset while the rest is still saved.
		if (deviceInfo != null) {
			devInfo.advertisingId = deviceInfo.advertisingId;
		}

		devInfo.orientation = getOrientationLabel(context);

		DeviceUtils.saveObject(context, "mobi_device", this.deviceInfo);
	}

	/**
	 * 获取时区名。
	 */
	private String getTimeZoneName() {
		String timeZoneName = "unknown";
		try {
			// Short name without daylight saving, such as CST; Errors are caught as well, so
			// "unknown" is returned on any failure.
			timeZoneName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		} catch (Exception e) {
			Logger.e("DeviceInfoInit.getCurrentTimeZone.Exception = " + e);
		} catch (Error e) {
			Logger.e("DeviceInfoInit.getCurrentTimeZone.Exception = " + e);
		}
		return timeZoneName;
	}

	/**
	 * 获取屏幕方向标签，"P" 表示竖屏，"L" 表示横屏。
	 */
	private static String getOrientationLabel(Context context) {
		Configuration config = context.getResources().getConfiguration();

		// Orientations other than landscape or portrait, e.g. undefined, yield an empty label.
		String orientation = "";
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = "L";
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = "P";
		}
		return orientation;
	}
}
