/*
 * Stores the wrapped canonical item, set once in the constructor, for subclasses to read.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;

public class CanonicalItemBase {

	protected final CanonicalItem canonicalItem;

	public CanonicalItemBase(final CanonicalItem canonicalItem) {
		this.canonicalItem = canonicalItem;
	}
}
