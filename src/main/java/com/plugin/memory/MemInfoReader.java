/*
 * Reads named fields from /proc/meminfo line by line with a regex and turns kB figures into longs,
 * returning 0 when the file can't be read, the field is missing or the number doesn't parse.
 */
package com.plugin.memory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取内存相关信息
 *
 */
public class MemInfoReader {
	/**
	 * 从/proc/meminfo读取指定字段的值
	 * 
	 * @param memInfoFieldName
	 *            例如 MemFree
	 * @return 例如 "99884 kB"，找不到该字段时返回null
	 * @throws IOException
	 */
	public static String readMemInfoValue(final String memInfoFieldName) throws IOException {
		BufferedReader meminfoReader = new BufferedReader(new FileReader("/proc/meminfo"));
		// matches() needs the whole line, so the field name must begin the line, with optional
		// spaces around the colon; group 1 captures the rest, such as "99884 kB".
		Pattern pattern = Pattern.compile(memInfoFieldName + "\\s*:\\s*(.*)");
		try {
			String line;
			while ((line = meminfoReader.readLine()) != null) {
				Matcher m = pattern.matcher(line);
				if (m.matches()) {
					return m.group(1);
				}
			}
		} finally {
			// Runs whether a match returns early, no line matches, or reading throws.
			meminfoReader.close();
		}
		return null;
	}

	/**
	 * 获取手机总的内存
	 * 
	 * @return 单位：kB
	 */
	public static long getTotalMemoryKb() {
		long memTotalKb = 0;
		String memTotal = null;
		try {
			memTotal = readMemInfoValue("MemTotal");
		} catch (IOException e) {
		}
		if (null == memTotal) {
			return memTotalKb;
		}
		// Strips the unit so "99884 kB" parses as 99884; any other format fails parsing and leaves
		// 0.
		memTotal = memTotal.replace(" kB", "");
		try {
			memTotalKb = Long.parseLong(memTotal);
		} catch (NumberFormatException e) {
		}
		return memTotalKb;
	}

	/**
	 * 获取手机空闲内存
	 * @return 单位：kB
	 */
	public static long getAvailableMemoryKb() {
		long memAvailableKb = 0;
		String memAvailable = null;
		try {
			// A missing MemAvailable line yields 0, which getUsedMemoryRatio then turns into a
			// ratio of 1.0.
			memAvailable = readMemInfoValue("MemAvailable");
		} catch (IOException e) {
		}
		if (null == memAvailable) {
			return memAvailableKb;
		}
		memAvailable = memAvailable.replace(" kB", "");
		try {
			memAvailableKb = Long.parseLong(memAvailable);
		} catch (NumberFormatException e) {
		}
		return memAvailableKb;
	}
}
