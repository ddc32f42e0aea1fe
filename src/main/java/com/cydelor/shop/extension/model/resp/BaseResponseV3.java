/*
 * Holds result code c, message m and timestamp t, where success means c equals 200; getCode and
 * getErrorCode both return the same c.
 */
package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

public class BaseResponseV3 implements Serializable {
	
	private static final long serialVersionUID = -7145961880875777757L;
	
	// 字段名与接口返回的 JSON 键一致
	int c;
	String m;
	int t;

	public String toString() {
		return "c = " + c
				+", m = " + m
				+", t = " + t
				;
	}
	
	public int getCode() {
		return c;
	}
	
	public int getTimeStamp(){
		return t;
	}

	public String getMessage() {
		return m;
	}
	
	public boolean isConnectSuccessful() {
		return c == 200;
	}

	public int getErrorCode(){
		return c;
	}
}
