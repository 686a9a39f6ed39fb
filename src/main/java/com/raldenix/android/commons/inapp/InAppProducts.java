/*
 * Collects valid InAppProduct objects in a list created on first add. It exposes them by index or
 * as arrays of display values and product ids, both in list order, so index i in one array matches
 * index i in the other.
 */
package com.raldenix.android.commons.inapp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppProducts {
	private List products;

	public InAppProduct getProduct(int index) {
		InAppProduct p = null;

		// An index at or past the size, or no list yet, yields null instead of an exception.
		if (products != null && products.size() > index) {
			p = (InAppProduct) products.get(index);
		}

		return p;
	}

	public boolean addProduct(InAppProduct product) {
		boolean ret = false;

		// Invalid products are dropped and reported by a false return.
		if (product.isValid()) {
			if (products == null) {
				products = new ArrayList();
			}

			products.add(product);
			ret = true;
		}

		return ret;
	}

	public String[] getDisplayValues() {
		String[] ret = null;
		
		// Returns null, not an empty array, when nothing has been added.
		if (products != null && products.size() > 0) {
			ret = new String[products.size()];
			int i = 0;
			Iterator it = products.iterator();
			
			while(it.hasNext()) {
				InAppProduct product = (InAppProduct) it.next();
				ret[i] = product.getDisplayValue();
				i++;
			}
		}
		
		return ret;
	}
	
	public String[] getProductIds() {
		String[] ret = null;
		
		if (products != null && products.size() > 0) {
			ret = new String[products.size()];
			int i = 0;
			Iterator it = products.iterator();
			
			while(it.hasNext()) {
				InAppProduct product = (InAppProduct) it.next();
				ret[i] = product.getProductId();
				i++;
			}
		}
		
		return ret;
	}
	
	public int size() {
		return products != null ? products.size() : 0;
	}

	@Override
	public String toString() {
		return "InAppProducts [products=" + products + "]";
	}
	
}
