/*
 * Checks the shop screen's purchases against IabHelper's test flags. A purchase adds coins or
 * stores ad removal only when its sku is in testPaidSkus, an ad removal already owned at setup is
 * stored, and a failed setup disables the four item views. Each test seeds preferences through the
 * inherited opt() and starts the activity with open(). The flags are static and shared by every
 * test, so each test sets only the ones it needs and the @After method puts them back.
 */
package com.ralrilin.dtmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

/** The shop, behind the billing stand-in. */
public class ShopTest extends AppTest {

	/**
	 * Without this reset, a sku marked paid in one test would make the same purchase go through in
	 * later tests, and a failed setup would carry over as well.
	 */
	@After
	public void billingAnswersUnpaidAgain() {
		IabHelper.testSetupFails = false;
		IabHelper.testPaidSkus.clear();
	}

	/**
	 * Reads the coin count as shown on screen, so the tests check the displayed text as well as
	 * the stored SCORE.
	 */
	private static String coins(ShopActivity shop) {
		return ((TextView) shop.findViewById(R.id.score_text)).getText().toString();
	}

	@Test
	public void anUnpaidPurchaseAddsNothingAndAPaidOneAddsItsCoins() {
		opt().edit().putInt("SCORE", 20).commit();
		final ShopActivity shop = open(ShopActivity.class);
		assertEquals("20", coins(shop));

		// BUY_300_COINS is not yet in testPaidSkus, so the purchase answers unpaid with no
		// Purchase, and both values stay at 20.
		shop.findViewById(R.id.item_2).performClick();
		assertEquals(20, opt().getInt("SCORE", 0));
		assertEquals("20", coins(shop));

		// With the sku marked paid, the same click adds 300 coins: 20 + 300 = 320, both in SCORE
		// and in the text.
		IabHelper.testPaidSkus.add(ShopActivity.BUY_300_COINS);
		shop.findViewById(R.id.item_2).performClick();
		assertEquals(320, opt().getInt("SCORE", 0));
		assertEquals("320", coins(shop));
	}

	@Test
	public void eachItemGivesItsOwnAmountAndRemovingAdsStoresIt() {
		// SCORE is not seeded here, so the test expects it to start at 0. item_1 then gives 100,
		// and item_3 adds 1000 for 1100.
		IabHelper.testPaidSkus.add(ShopActivity.BUY_100_COINS);
		IabHelper.testPaidSkus.add(ShopActivity.BUY_1000_COINS);
		final ShopActivity shop = open(ShopActivity.class);
		shop.findViewById(R.id.item_1).performClick();
		assertEquals(100, opt().getInt("SCORE", 0));
		shop.findViewById(R.id.item_3).performClick();
		assertEquals(1100, opt().getInt("SCORE", 0));

		// Before REMOVE_ALL_ADS is paid, the click leaves AD_DISABLE false. After it is paid, the
		// flag is stored and the score stays at 1100, so ad removal adds no coins.
		shop.findViewById(R.id.item_4).performClick();
		assertFalse(opt().getBoolean("AD_DISABLE", false));
		IabHelper.testPaidSkus.add(ShopActivity.REMOVE_ALL_ADS);
		shop.findViewById(R.id.item_4).performClick();
		assertTrue(opt().getBoolean("AD_DISABLE", false));
		assertEquals(1100, opt().getInt("SCORE", 0));
	}

	@Test
	public void ownedAdRemovalFoundAtSetupIsStored() {
		// Marked before the screen opens, so the inventory query run at setup already holds it,
		// without any click.
		IabHelper.testPaidSkus.add(ShopActivity.REMOVE_ALL_ADS);
		open(ShopActivity.class);
		assertTrue(opt().getBoolean("AD_DISABLE", false));
	}

	@Test
	public void aFailedSetupDisablesTheItems() {
		IabHelper.testSetupFails = true;
		final ShopActivity shop = open(ShopActivity.class);
		for (int id : new int[] { R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4 })
			assertFalse(shop.findViewById(id).isEnabled());
	}
}
