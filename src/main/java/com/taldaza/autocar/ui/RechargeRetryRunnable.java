/*
 * Runnable that asks RechargeActivity to query its pay order, reading the order id when it runs
 * rather than when it was created.
 */
package com.taldaza.autocar.ui;

class RechargeRetryRunnable implements Runnable
{
	final RechargeActivity activity;
		
	  RechargeRetryRunnable(RechargeActivity activity){
		this.activity=activity;
	}

	@Override
	public void run()
	{
		activity.queryOrder(activity.payOrder.orderId);
	}

}
