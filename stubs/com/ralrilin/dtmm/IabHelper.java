// Stand-in for the Play in-app billing helper: there is no store here, so every purchase answers
// unpaid. Only a test's own call may make the setup fail or mark a sku as paid.
package com.ralrilin.dtmm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	/** Set by tests only: the next setups fail. */
	static boolean testSetupFails;
	/** Set by tests only: the skus whose purchase goes through and that the inventory holds. */
	static final Set<String> testPaidSkus = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(!testSetupFails));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true), new Inventory(testPaidSkus));
	}

	/** The flow ends at once: unpaid, unless a test marked the sku as paid. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		final boolean paid = testPaidSkus.contains(sku);
		listener.onIabPurchaseFinished(new IabResult(paid), paid ? new Purchase(sku) : null);
	}

	/** No flow waits for an activity result, so none is handled here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
