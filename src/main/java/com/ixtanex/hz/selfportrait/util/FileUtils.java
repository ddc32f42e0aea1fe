/*
 * File helpers of the old editor resources.
 */
package com.ixtanex.hz.selfportrait.util;

import java.io.File;

public class FileUtils {

	/** Deletes the folder at path with everything below it; false when something stays. */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
