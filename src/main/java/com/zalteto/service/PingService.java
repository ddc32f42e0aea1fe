/*
 * Measures latency to a standard host and a CDN host on a repeating timer and keeps the newest
 * max, avg and min figures in a static map. onStartCommand reads the ping_config JSON and posts
 * the first handler message. Each handled message runs startPingTests, which pings both hosts and
 * queues the next message, so the loop continues while the service is alive. getPingSummary
 * formats the map for callers.
 */
package com.zalteto.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalteto.utils.ping.PingTester;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络Ping服务，用于定期检测标准服务器和CDN服务器的网络延迟。
 * 每个时间段的统计信息为最大延迟、平均延迟、最小延迟
 * <p>
 * 返回数据格式：
 * 标准服务器最大延时,标准服务器平均延时,标准服务器最小延时|CDN服务器最大延时,CDN服务器平均延时,CDN服务器最小延时
 */
public class PingService extends Service {

	/**
	 * Holds six keys, three per host; static so getPingSummary can read it without a service
	 * instance.
	 */
	public static HashMap<String, Float> pingResults = new HashMap<String, Float>();

	private int pingCount;//每次ping次数，默认为5
	private int pingInterval;//每次ping间隔，默认为600s
	private int pingTimeout;//ping的超时时间，默认为200ms
	private String standardIp;//标准服务器Ip
	private String cdnIp;//CDN服务器ip
	Handler handler;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 根据配置，定期检测标准服务器和CDN服务器的网络延迟。
	 */
	private void startPingTests() {
		//ping标准服务器
		PingTester.ping(standardIp, pingCount, pingTimeout, new PingTester.PingCallback() {
			@Override
			public void onPingResult(PingTester.PingResult result) {
				// Both callbacks lock on the class so their writes to the shared map do not
				// interleave.
				synchronized (PingService.class) {
					try {
						pingResults.remove("ping_standard_avg");
						pingResults.remove("ping_standard_max");
						pingResults.remove("ping_standard_min");
						pingResults.put("ping_standard_avg", result.avg);
						pingResults.put("ping_standard_max", result.max);
						pingResults.put("ping_standard_min", result.min);
					} catch (Exception e) {
					}
				}
			}
		});
		//ping CDN
		PingTester.ping(cdnIp, pingCount, pingTimeout, new PingTester.PingCallback() {
			@Override
			public void onPingResult(PingTester.PingResult result) {
				synchronized (PingService.class) {
					try {
						pingResults.remove("ping_cdn_avg");
						pingResults.remove("ping_cdn_max");
						pingResults.remove("ping_cdn_min");
						pingResults.put("ping_cdn_avg", result.avg);
						pingResults.put("ping_cdn_max", result.max);
						pingResults.put("ping_cdn_min", result.min);
					} catch (Exception e) {
					}
				}
			}
		});

		//循环ping
		handler.sendEmptyMessageDelayed(123, pingInterval * 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			handler = new ServiceHandler(this);
			String pingConfig = intent.getStringExtra("ping_config");
			JSONObject jsonObject = new JSONObject(pingConfig);
			standardIp = jsonObject.optString("standard_ip");
			cdnIp = jsonObject.optString("cdn_ip");
			// Absent keys fall back to 5 pings, a 600-second interval and a 200 ms timeout.
			pingCount = jsonObject.optInt("ping_count", 5);
			pingInterval = jsonObject.optInt("ping_interval", 600);
			pingTimeout = jsonObject.optInt("ping_timeout", 200);
			handler.sendEmptyMessage(123);
		} catch (JSONException e) {
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	/**
	 * 获取延迟检测结果摘要。
	 */
	public static synchronized String getPingSummary() {
		// Returns null until both hosts have reported and all six keys exist; e.g. 30, 20, 10 and
		// 50, 40, 25 give "30.0,20.0,10.0|50.0,40.0,25.0".
		if (pingResults.isEmpty() || pingResults.size() < 6) {
			return null;
		} else {
			return pingResults.get("ping_standard_max") + "," + pingResults.get("ping_standard_avg") + ","
					+ pingResults.get("ping_standard_min") + "|" + pingResults.get("ping_cdn_max") + ","
					+ pingResults.get("ping_cdn_avg") + "," + pingResults.get("ping_cdn_min");
		}
	}

	/**
	 * Holds the service weakly so queued messages do not keep it reachable; once it is collected,
	 * messages do nothing and the loop stops.
	 */
	private static class ServiceHandler extends Handler {
		private final WeakReference<PingService> service;

		ServiceHandler(PingService service) {
			this.service = new WeakReference<PingService>(service);
		}

		@Override
		public void handleMessage(Message msg) {

			PingService serviceIns = service.get();
			super.handleMessage(msg);
			if (serviceIns != null) {
				serviceIns.startPingTests();
			}
		}
	}


}
