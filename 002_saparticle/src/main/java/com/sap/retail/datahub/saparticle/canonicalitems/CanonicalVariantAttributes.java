/*
 * Wraps the item that holds a collection of attribute IDs for one category, located by category ID
 * and category type.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CanonicalVariantAttributes extends CanonicalItemBase {



	public CanonicalVariantAttributes(final CanonicalItem canonicalItem) {
		super(canonicalItem);
	}


	/**
	 * Both categoryID and categoryType must match an item of type CanonicalVariantAttributes, and
	 * a missing item returns null.
	 */
	public static CanonicalVariantAttributes findLatestValidItem(final CanonicalItemService canonicalItemService,
			final DataHubPool pool, final String categoryID, final String categoryType) {
		final Map<String, String> keys = new HashMap<>(2);
		keys.put("categoryID", categoryID);
		keys.put("categoryType", categoryType);
		final CanonicalItem canonicalVariantAttributes = canonicalItemService.findLatestValidItem("CanonicalVariantAttributes", keys,
				pool);
		if (canonicalVariantAttributes == null) {
			return null;
		}
		return new CanonicalVariantAttributes(canonicalVariantAttributes);
	}


	/**
	 * Casts the attributeIDs field unchecked. A value that is not a Collection throws at once,
	 * while wrong element types fail only when iterated.
	 */
	@SuppressWarnings("unchecked")
	public Collection<String> getAttributeIDs() {
		return (Collection<String>) canonicalItem.getField("attributeIDs");
	}

}
