// Stand-in for China Unicom's billing SDK: no operator and no payment. A payment is
// answered unpaid (payMode 2) with the paycode it was given, unless a test has
// called setPaid(true); then it is answered paid (payMode 1).
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public interface UnipayPayResultListener {
		void PayResult(String paycode, int payMode, int appPrice, String message);
	}

	private static final Utils instance = new Utils();
	private static boolean paid;

	public static Utils getInstances() {
		return instance;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		listener.PayResult(paycode, paid ? 1 : 2, 0, paid ? "paid" : "unpaid");
	}
}
