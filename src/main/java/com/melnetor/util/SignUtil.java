package com.melnetor.util;

import java.security.DigestException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the MD5 of the parameters as key=value pairs joined by '&', in key
 * order.
 */
public class SignUtil {

	public static String sign(Map<String, Object> params) throws DigestException {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
			if (text.length() > 0) {
				text.append('&');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return Md5Utils.getMd5(text.toString());
	}
}
