// Stand-in for the Play in-app billing helper's inventory of owned skus.
package com.ralrilin.dtmm;

import java.util.Set;

public class Inventory {

	private final Set<String> owned;

	Inventory(Set<String> owned) {
		this.owned = owned;
	}

	public boolean hasPurchase(String sku) {
		return owned.contains(sku);
	}
}
