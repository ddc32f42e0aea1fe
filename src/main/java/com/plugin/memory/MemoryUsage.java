/*
 * Reports memory use from ActivityManager on API 16 and later, or from /proc/meminfo through
 * MemInfoReader on older versions. It also holds one process-wide cleaned size in a lazily created
 * holder-class singleton, which the result screen reads back.
 */
package com.plugin.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.Random;

/**
 * 获取内存使用情况信息
 *
 */
public class MemoryUsage {

	private int cleanedSize;

	public MemoryUsage() {
    }

	/**
	 * 获取内存使用百分比
	 */
	public float getUsedMemoryRatio(Context context) {
		// 0.3 is returned when no ActivityManager is available or meminfo reports a zero total.
		float memoryUseRatio = 0.3f;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			// On API 16+ the ratio is (total - available) / total; 4 GB total with 1 GB available
			// gives 0.75. Multiplying by 1.0f first keeps the division in float.
			activityManager.getMemoryInfo(info);
			// 检查版本
			if (Build.VERSION.SDK_INT >= 16) {
				// API 16
				memoryUseRatio = 1.0f * (info.totalMem - info.availMem) / info.totalMem;
			} else {
				long totalMem = MemInfoReader.getTotalMemoryKb();
				long availableMem = MemInfoReader.getAvailableMemoryKb();
				if (0 == totalMem) {
                    return memoryUseRatio;
                }
				// Same formula on kB values; the zero check above prevents dividing by zero.
				memoryUseRatio = 1.0f * (totalMem - availableMem) / totalMem;
			}
		}
		return memoryUseRatio;
	}

	/**
	 * 获取内存已使用大小（单位：MB）
	 */
	public long getUsedMemoryMb(Context context) {
		ActivityManager userActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (userActivityManager != null) {
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			userActivityManager.getMemoryInfo(memoryInfo);

			// Bytes divided by 1024 twice gives whole megabytes, truncated.
			if (Build.VERSION.SDK_INT >= 16) {
				// API 16
				return (memoryInfo.totalMem - memoryInfo.availMem) / 1024 / 1024;
			}
			// 单位：kB
			long usedKb = MemInfoReader.getTotalMemoryKb() - MemInfoReader.getAvailableMemoryKb();
			// A nonpositive difference, including both readings failing as 0, falls through to the
			// random 50..200 default below.
			if (usedKb > 0) {
				return usedKb / 1024;
			}
		}
		// 缺省值：50 ~  200 M
		return (new Random()).nextInt(200) % 151 + 50;
	}

	public static MemoryUsage getInstance() {
		return InstanceHolder.instance;
	}

	public void setCleanedSize(int cleanedSize) {
		this.cleanedSize = cleanedSize;
	}

	public int getCleanedSize() {
		return this.cleanedSize;
	}

	/**
	 * The JVM initialises this holder on the first getInstance call, giving one lazily created
	 * instance without explicit locking.
	 */
	private static class InstanceHolder {
		private static final MemoryUsage instance = new MemoryUsage();
	}
}
