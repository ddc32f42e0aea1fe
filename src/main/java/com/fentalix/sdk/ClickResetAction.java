/*
 * Normalizes the owner's user click counter to either 0 or 2 and clears its pending flag; for
 * example, 1 becomes 0 and 5 becomes 2.
 */
package com.fentalix.sdk;

class ClickResetAction implements RenderAction{

	final AdRenderer owner;

	// 点击次数不足2次时清零，并结束等待状态
	@Override
	public void perform() {
		if(owner.clicks.userclick>=2){
    		owner.clicks.userclick=2;
    	}else{
    		owner.clicks.userclick=0;
    	}
    	owner.state.pending=false;
	}

	ClickResetAction(AdRenderer owner){
		this.owner=owner;
	}
}
