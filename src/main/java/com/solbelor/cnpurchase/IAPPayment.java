/*
 * Billing backend contract: start a SKU's payment and take activity results.
 */
package com.solbelor.cnpurchase;

import android.content.Intent;

public interface IAPPayment {
	void Pay(String sku);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
