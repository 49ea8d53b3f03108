/*
 * Chooses a carrier billing manager from the SIM's operator code and relays its outcomes to one
 * listener. init picks MMIAPManager, CmgameIAPManager, UNICOMIAPManager or none, and marks init as
 * pending. setCNPurchaseListener then reports that platform. teleOperationPay hands a SKU to the
 * manager, which answers through PaySuccess, PayFailed or PayCancel.
 */
package com.solbelor.cnpurchase;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solbelor.cnpurchase.cmgame.CmgameIAPManager;
import com.solbelor.cnpurchase.mmbilling.MMIAPManager;
import com.solbelor.cnpurchase.unicombilling.UNICOMIAPManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class CNPurchaseController {
	public enum TeleOperationPlatform {
		MM, CMGame, Unicom, None
	}

	private static final String TAG = "CNPurchaseController";
	private static CNPurchaseController instance;

	public boolean showLog;
	private TeleOperationPlatform platform = TeleOperationPlatform.None;
	private IAPPayment payment;
	private CNPurchaseListener listener;
	private boolean initPending;

	public static synchronized CNPurchaseController getInstance() {
		if (instance == null) {
			instance = new CNPurchaseController();
		}
		return instance;
	}

	/**
	 * Clears the previous choice first, so a second call replaces it. Any code not listed below
	 * leaves None, including the empty code getSimOperator gives when there is no SIM.
	 */
	public void init(Activity activity) {
		TelephonyManager telephony = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telephony.getSimOperator();
		payment = null;
		platform = TeleOperationPlatform.None;
		if ("46000".equals(operator) || "46002".equals(operator)
				|| "46007".equals(operator)) {
			// The same three codes split on whether the manifest carries MMAPPID meta-data.
			if (hasMMAppId(activity)) {
				platform = TeleOperationPlatform.MM;
				payment = new MMIAPManager(activity, this);
			} else {
				platform = TeleOperationPlatform.CMGame;
				payment = new CmgameIAPManager(activity, this);
			}
		} else if ("46001".equals(operator) || "46006".equals(operator)) {
			platform = TeleOperationPlatform.Unicom;
			payment = new UNICOMIAPManager(activity, this);
		}
		initPending = true;
	}

	private static boolean hasMMAppId(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the app declares no meta-data at all, which counts as no id.
			return metaData != null && metaData.get("MMAPPID") != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * OnInitComplete is sent only from here, once per init. Set the listener after init, or the
	 * report waits for the next call.
	 */
	public void setCNPurchaseListener(CNPurchaseListener listener) {
		this.listener = listener;
		if (initPending) {
			initPending = false;
			listener.OnInitComplete(platform);
		}
	}

	public void teleOperationPay(String sku) {
		if (payment == null) {
			PayFailed(sku);
		} else {
			payment.Pay(sku);
		}
	}

	/**
	 * These are the callback targets the managers answer through, so a listener must already be
	 * set.
	 */
	public void PaySuccess(String sku) {
		listener.OnPaySuccess(sku);
	}

	public void PayFailed(String sku) {
		listener.OnPayFailed(sku);
	}

	public void PayCancel(String sku) {
		listener.OnPayCancel(sku);
	}

	public static Map<String, String> loadTelePurchaseCode(Context context,
			String fileName) {
		Map<String, String> codes = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(fileName)));
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit of 2 keeps any later '=' in the value: "a=b=c" maps a to "b=c". Lines
				// without '=' are skipped.
				String[] pair = line.split("=", 2);
				if (pair.length == 2) {
					codes.put(pair[0].trim(), pair[1].trim());
					// Each pair is stored both ways, so the map turns a key into its value and the
					// value back into its key. On a read error the method logs and returns the
					// pairs read so far.
					codes.put(pair[1].trim(), pair[0].trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e(TAG, "no purchase codes in " + fileName);
		}
		return codes;
	}
}
