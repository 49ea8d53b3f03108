// Stand-in for China Mobile's MM billing SDK: no operator and no payment. An order
// is answered unpaid, with the paycode it was given, unless a test has called
// setPaid(true); then it is answered paid (1030000) with that Paycode and a TradeID.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
	private static final Purchase instance = new Purchase();
	private static boolean paid;

	public static Purchase getInstance() {
		return instance;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	public void setAppInfo(String appId, String appKey, int skinType) {
	}

	public void setTimeout(int connectTimeout, int readTimeout) {
	}

	public void init(Context context, OnPurchaseListener listener) {
	}

	public void order(Context context, String paycode, int quantity, String userData,
			boolean nextCycle, OnPurchaseListener listener) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("Paycode", paycode);
		if (paid) {
			result.put("TradeID", UUID.randomUUID().toString());
		}
		listener.onBillingFinish(paid ? "1030000" : "UNPAID", result);
	}
}
