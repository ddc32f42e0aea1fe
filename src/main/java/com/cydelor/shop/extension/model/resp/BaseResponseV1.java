/*
 * Holds a result code and a message; rc equal to zero means success, and an object whose rc is
 * never set keeps -1 and reports failure.
 */
package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

public class BaseResponseV1 implements Serializable {
	
	private static final long serialVersionUID = 3494552458259600996L;
	
	int rc = -1;
	String message;

	public String toString() {
		return "rc = " + rc
				+", message = " + message
				;
	}
	
	public int getRc() {
		return rc;
	}

	public String getMessage() {
		return message;
	}
	
	public boolean isConnectSuccessful() {
		return rc == 0;
	}

}
