/*
 * Carrier billing backend. It maps game skus to billing ids loaded from FTCNPurchaseCM.config,
 * starts payments through GameInterface, and turns the result codes into PaySuccess, PayFailed or
 * PayCancel calls on the shared CNPurchaseController.
 */
package com.solbelor.cnpurchase.cmgame;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.solbelor.cnpurchase.CNPurchaseController;
import com.solbelor.cnpurchase.IAPPayment;

import java.util.Map;

public class CmgameIAPManager implements IAPPayment, GameInterface.IPayCallback {

	Activity activity;
	Map<String, String> PAYKEY;
	private static final String KEY_FILE = "FTCNPurchaseCM.config";
	private CNPurchaseController mCNPurchaseController;

	public CmgameIAPManager(Activity activity, CNPurchaseController controller) {
		GameInterface.initializeApp(activity);
		this.activity = activity;
		PAYKEY = CNPurchaseController.loadTelePurchaseCode(activity, KEY_FILE);

		this.mCNPurchaseController = controller;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void Pay(String sku) {
		// Null, empty or unmapped skus return without starting billing, so no callback reaches the
		// controller.
		if (sku == null || sku.length() <= 0) {
			return;
		}
		String customPayID = PAYKEY.get(sku);
		if (customPayID != null) {
			GameInterface.doBilling(activity, true, true, customPayID, null,
					this);
		}
	}

	/**
	 * The same map turns the returned billing index back into a sku, which is null when it is
	 * unmapped. resultCode 1 counts as success unless obj is "10"; 2 fails, 3 cancels, and any
	 * other code fails.
	 */
	public void onResult(int resultCode, String billingIndex, Object obj) {
		String sku = PAYKEY.get(billingIndex);
		switch (resultCode) {
		case 1:
			if ("10".equals(obj.toString())) {
				if (mCNPurchaseController.showLog) {
					Log.e(TAG, "cm pay timeout:" + sku);
				}
				mCNPurchaseController.PayFailed(sku);
			} else {
				mCNPurchaseController.PaySuccess(sku);
				if (mCNPurchaseController.showLog) {
					Log.e(TAG, "cm pay success:" + sku);
				}
			}
			break;

		case 2:
			mCNPurchaseController.PayFailed(sku);
			break;
		case 3:
			mCNPurchaseController.PayCancel(sku);
			break;
		default:
			mCNPurchaseController.PayFailed(sku);
			break;
		}
	}

	static final String TAG = "CmgameIAPManager";
}
