/*
 * Receives per-SKU purchase outcomes and the platform chosen at init.
 */
package com.solbelor.cnpurchase;

public interface CNPurchaseListener {
	void OnPaySuccess(String sku);

	void OnPayFailed(String sku);

	void OnPayCancel(String sku);

	void OnInitComplete(CNPurchaseController.TeleOperationPlatform platform);
}
