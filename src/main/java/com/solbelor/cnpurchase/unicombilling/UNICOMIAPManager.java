/*
 * Payment backend using the Utils unipay singleton. Pay looks up a paycode for the sku in
 * FTCNPurchaseUnicom.config and starts payment. PayResult maps the returned code back to a sku and
 * reports success, failure or cancel to CNPurchaseController.
 */
package com.solbelor.cnpurchase.unicombilling;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solbelor.cnpurchase.CNPurchaseController;
import com.solbelor.cnpurchase.IAPPayment;
import com.unicom.dcLoader.Utils;

import java.util.Map;

public class UNICOMIAPManager implements Utils.UnipayPayResultListener, IAPPayment {

	Context context;
	CNPurchaseController mCNPurchaseController;
	Map<String, String> PAYKEY;
	private static final String KEY_FILE = "FTCNPurchaseUnicom.config";

	public UNICOMIAPManager(Context context, CNPurchaseController controller) {
		this.context = context;
		mCNPurchaseController = controller;
		PAYKEY = CNPurchaseController.loadTelePurchaseCode(context, KEY_FILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void PayResult(String sku, int payMode, int appPrice, String message) {
		// Codes shorter than three characters cannot yield a key, so they report a failure with no
		// sku.
		if (sku == null || sku.length() < 3) {
			if (mCNPurchaseController.showLog) {
				Log.e("UNICOM", "check paycode:" + sku + " " + payMode + " "
						+ message);
			}
			mCNPurchaseController.PayFailed(null);
			return;
		}
		// the last three characters of the paycode are the lookup key
		String code = sku.substring(sku.length() - 3, sku.length());
		// For example, "9000123001" gives the key "001". payMode 1 succeeds, 2 fails and any other
		// value cancels, each reported with the mapped sku or with null.
		code = PAYKEY.get(code);
		if (mCNPurchaseController.showLog) {
			Log.e("UNICOM", sku + " " + payMode + " " + message);
		}
		if (payMode == 1) {
			mCNPurchaseController.PaySuccess(code);
		} else if (payMode == 2) {
			mCNPurchaseController.PayFailed(code);
		} else {
			mCNPurchaseController.PayCancel(code);
		}
	}

	@Override
	public void Pay(String sku) {
		String paycode = PAYKEY.get(sku);
		if (mCNPurchaseController.showLog) {
			Log.e("UNICOM", "pay:" + paycode);
		}
		try {
			Utils.getInstances().pay(context, paycode, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
