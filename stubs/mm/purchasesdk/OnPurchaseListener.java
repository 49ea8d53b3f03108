// Stand-in for China Mobile's MM billing SDK: the callbacks MMIAPManager implements.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onBillingFinish(String code, HashMap result);

	void onUnsubscribeFinish(String code);

	void onAfterApply();

	void onAfterDownload();

	void onBeforeApply();

	void onBeforeDownload();

	void onInitFinish(String code);

	void onQueryFinish(String code, HashMap<String, Object> result);
}
