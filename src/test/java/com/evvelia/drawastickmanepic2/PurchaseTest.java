/*
 * Robolectric tests of carrier billing as MainActivity drives it. The SIM operator code and
 * MMAPPID meta-data decide the platform. Listener callbacks are read back from SDM-tagged log
 * lines and game messages from UnityPlayer-tagged ones. Purchase, GameInterface and Utils answer
 * unpaid until their setPaid(true) is called. unpaid() resets all three before each test because
 * these flags are static.
 */
package com.evvelia.drawastickmanepic2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.solbelor.cnpurchase.CNPurchaseController;
import com.solbelor.cnpurchase.cmgame.CmgameIAPManager;
import com.solbelor.cnpurchase.mmbilling.MMIAPManager;
import com.solbelor.cnpurchase.unicombilling.UNICOMIAPManager;

import cn.cmgame.billing.api.GameInterface;
import com.unicom.dcLoader.Utils;
import mm.purchasesdk.Purchase;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Before
	public void unpaid() {
		Purchase.setPaid(false);
		GameInterface.setPaid(false);
		Utils.setPaid(false);
	}

	/**
	 * Operator code and meta-data are changed before setup() runs the activity's lifecycle, so
	 * they are already in place when it starts.
	 */
	private static MainActivity launch(String simOperator, boolean mmAppId) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		MainActivity activity = controller.get();
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
		if (!mmAppId) {
			shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
					.applicationInfo.metaData.remove("MMAPPID");
		}
		return controller.setup().get();
	}

	private static String lastLog(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	/**
	 * Counts SDM log lines; an unchanged count proves no listener callback ran.
	 */
	private static int listenerCalls() {
		return ShadowLog.getLogsForTag("SDM").size();
	}

	/**
	 * Checks the reported platform and that an unpaid order fails. It then checks that, once pay
	 * flips the billing class to paid, the same order reaches the game as PaySuccess.
	 */
	private static void assertOrders(MainActivity activity, String platform, Runnable pay) {
		assertEquals("OnInitComplete:" + platform, lastLog("SDM"));
		activity.order("gold_500");
		assertEquals("OnPayFailed:gold_500", lastLog("SDM"));
		pay.run();
		activity.order("gold_500");
		assertEquals("DeviceMessageReceiver.PaySuccess(gold_500)", lastLog("UnityPlayer"));
	}

	@Test
	public void chinaMobileSimOrdersThroughMM() {
		assertOrders(launch("46000", true), "MM", new Runnable() {
			@Override
			public void run() {
				Purchase.setPaid(true);
			}
		});
	}

	@Test
	public void chinaMobileSimWithoutMMAppIdOrdersThroughCMGame() {
		assertOrders(launch("46007", false), "CMGame", new Runnable() {
			@Override
			public void run() {
				GameInterface.setPaid(true);
			}
		});
	}

	@Test
	public void unicomSimOrdersThroughUnicom() {
		assertOrders(launch("46001", true), "Unicom", new Runnable() {
			@Override
			public void run() {
				Utils.setPaid(true);
			}
		});
	}

	@Test
	public void otherOperatorHasNoBillingAndOrdersFail() {
		// An operator code outside the listed ones yields platform None, so an order fails at
		// once.
		MainActivity activity = launch("310260", true);
		assertEquals("OnInitComplete:None", lastLog("SDM"));
		activity.order("gold_100");
		assertEquals("OnPayFailed:gold_100", lastLog("SDM"));
	}

	@Test
	public void mmResultRulesAndSkusWithoutPaycode() {
		// The managers here are built by hand and fed results directly, with the controller
		// singleton as their callback target.
		MainActivity activity = launch("", true);
		MMIAPManager mm = new MMIAPManager(activity, CNPurchaseController.getInstance());
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("Paycode", "000000000002");
		// With a result map, each of these codes reports success for the SKU that the map's
		// Paycode belongs to, gold_500.
		for (String code : new String[] {"1030000", "1020000", "1090003"}) {
			mm.onBillingFinish(code, null);
			mm.onBillingFinish(code, result);
			assertEquals("OnPaySuccess:gold_500", lastLog("SDM"));
		}
		// Without a result map, the code alone yields a cancel with no SKU.
		mm.onBillingFinish("1030000", null);
		assertEquals("OnPayCancel:null", lastLog("SDM"));
		int calls = listenerCalls();
		// An empty or unknown SKU must not reach the listener at all.
		mm.Pay("");
		mm.Pay("gold_unknown");
		assertEquals(calls, listenerCalls());
	}

	@Test
	public void cmgameResultRulesAndSkusWithoutPaycode() {
		MainActivity activity = launch("", true);
		CmgameIAPManager cm = new CmgameIAPManager(activity, CNPurchaseController.getInstance());
		// These calls fix which result codes count as failure and as cancel; index "002" belongs
		// to gold_500.
		cm.onResult(1, "002", "10");
		assertEquals("OnPayFailed:gold_500", lastLog("SDM"));
		cm.onResult(3, "002", null);
		assertEquals("OnPayCancel:gold_500", lastLog("SDM"));
		int calls = listenerCalls();
		cm.Pay("");
		cm.Pay("gold_unknown");
		assertEquals(calls, listenerCalls());
	}

	@Test
	public void unicomResultRules() {
		MainActivity activity = launch("", true);
		UNICOMIAPManager unicom = new UNICOMIAPManager(activity, CNPurchaseController.getInstance());
		// Here payMode 1 reports a failure with no SKU, and payMode 3 reports a cancel for the SKU
		// behind paycode 9002.
		unicom.PayResult("02", 1, 0, "");
		assertEquals("OnPayFailed:null", lastLog("SDM"));
		unicom.PayResult("9002", 3, 0, "");
		assertEquals("OnPayCancel:gold_500", lastLog("SDM"));
	}
}
