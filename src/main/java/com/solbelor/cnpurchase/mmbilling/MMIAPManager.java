/*
 * Payment backend built on the Purchase singleton. The constructor configures it from the MMAPPID
 * and MMAPPKEY manifest meta-data, initializes it with this object as the listener, and loads the
 * sku-to-paycode map. Pay starts an order, and onBillingFinish maps the returned Paycode back to a
 * sku and reports the outcome to CNPurchaseController.
 */
package com.solbelor.cnpurchase.mmbilling;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solbelor.cnpurchase.CNPurchaseController;
import com.solbelor.cnpurchase.IAPPayment;

import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MMIAPManager implements OnPurchaseListener, IAPPayment {
	private final String TAG = "IAPListener";
	private Context context;
	private CNPurchaseController mCNPurchaseController;
	public Purchase purchase;
	Map<String, String> PAYKEY;
	private static final String KEY_FILE = "FTCNPurchaseMM.config";

	public MMIAPManager(Context context, CNPurchaseController controller) {
		this.context = context;
		mCNPurchaseController = controller;
		purchase = Purchase.getInstance();
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// A missing meta-data bundle throws here and is caught below, so setAppInfo is
			// skipped; init is still attempted afterwards.
			Object appid = appInfo.metaData.get("MMAPPID");
			Object appkey = appInfo.metaData.get("MMAPPKEY");
			if (appid == null || appkey == null) {
				Log.e(TAG, "MM init error:MMAPPID OR MMAPPKEY MISSING");
			} else {
				purchase.setAppInfo(appid.toString(), appkey.toString(), 1);
				purchase.setTimeout(10000, 10000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			purchase.init(context, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PAYKEY = CNPurchaseController.loadTelePurchaseCode(context, KEY_FILE);
	}

	@Override
	public void onBillingFinish(String code, HashMap arg1) {
		if (mCNPurchaseController.showLog) {
			Log.e(TAG, "billing finish, status code = " + code);
		}
		String result = "订购结果：订购成功";
		if (arg1 == null) {
			mCNPurchaseController.PayCancel(null);
		} else {
			String paycode = (String) arg1.get("Paycode");
			String sku = PAYKEY.get(paycode);
			if ("1030000".equalsIgnoreCase(code)
					|| "1020000".equalsIgnoreCase(code)
					|| "1090003".equalsIgnoreCase(code)) {
			} else {
				mCNPurchaseController.PayFailed(sku);
				return;
			}
			if (arg1 != null) {
				if (mCNPurchaseController.showLog) {
					Log.e(TAG, "paycode = " + paycode + " " + sku);
				}
				if (paycode != null && paycode.trim().length() != 0)
					result += ",Paycode:" + paycode;

				String tradeID = (String) arg1
						.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0)
					result += ",tradeid:" + tradeID;

				mCNPurchaseController.PaySuccess(sku);
			}
		}
	}

	@Override
	public void onUnsubscribeFinish(String arg0) {

	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onInitFinish(String arg0) {

	}

	@Override
	public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {

	}

	@Override
	public void Pay(String sku) {
		if (sku == null || sku.length() <= 0) {
			return;
		}
		String paycode = PAYKEY.get(sku);
		if (paycode != null) {
			try {
				purchase.order(context, paycode, 1, "0", false, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
}
