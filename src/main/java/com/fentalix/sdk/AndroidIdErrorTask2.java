/*
 * Main-thread task that logs the message of NO_ANDROIDID_ERROR.
 */
package com.fentalix.sdk;

class AndroidIdErrorTask2 implements Runnable{
	final AdSdkCore core;

	AndroidIdErrorTask2(AdSdkCore core){
		this.core=core;
	}

	@Override
	public void run() {
		Logger.error(ADError.NO_ANDROIDID_ERROR.getMessage());
	}
}
