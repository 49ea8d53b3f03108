// Stand-in for China Mobile's game billing SDK: no operator and no payment. A billing
// is answered unpaid (result 2) with the index it was given, unless a test has
// called setPaid(true); then it is answered paid (result 1).
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	private static boolean paid;

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		callback.onResult(paid ? 1 : 2, billingIndex, paid ? "paid" : "unpaid");
	}
}
