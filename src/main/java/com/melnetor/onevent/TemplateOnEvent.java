/*
 * Shows the pattern for reporting a statistics event. Each method builds a fresh HashMap from
 * parameter keys to caller-supplied values, then hands it to StatApi.onEvent with a fixed event id
 * and the Context. Each call allocates its own map, so nothing is shared between calls or threads.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.HashMap;

public class TemplateOnEvent {
	/***********************************************************************************
	 * 请注意  这是OnEvent初始化模版，用于各个业务模块开发人员修改使用。 
	 ***********************************************************************************/

	private final static String EVENT_ID_A = "event_a";//例子，其他的判断EVENT_ID改这里
	private final static String EVENT_ID_B = "event_b";//例子
	private final static String EVENT_ID_C = "event_c";//例子
	private final static String EVENT_ID_D = "event_d";//例子
	
	private final static String KEY_A = "key_a_of_event_a";//例子，其他的判断KEY改这里
	private final static String KEY_B_1 = "key_1_of_event_b";//例子
	private final static String KEY_B_2 = "key_2_of_event_b";//例子
	private final static String KEY_C = "key_a_of_event_c";//例子
	private final static String KEY_D_1 = "key_1_of_event_d";//例子
	private final static String KEY_D_2 = "key_2_of_event_d";//例子
	
	//例子
	public static void onEventA(Context ctx, String value) {
		// A new map per call means StatApi.onEvent gets a map that no later call of this method
		// will modify.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_A, value);
		StatApi.onEvent(ctx, EVENT_ID_A, map);
	}
	
	//例子
	public static void onEventB(Context ctx, String value1, String value2) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Both keys are put even when a value is null, since HashMap accepts null values.
		map.put(KEY_B_1, value1);
		map.put(KEY_B_2, value2);
		StatApi.onEvent(ctx, EVENT_ID_B, map);
	}
	
	//例子
	public static void onEventC(Context ctx, String value1) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_C, value1);
		StatApi.onEvent(ctx, EVENT_ID_C, map);
	}
	
	//例子
	public static void onEventD(Context ctx, String value1, String value2) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(KEY_D_1, value1);
		map.put(KEY_D_2, value2);
		StatApi.onEvent(ctx, EVENT_ID_D, map);
	}
	
}
