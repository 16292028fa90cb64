/*
 * Wraps a single numeric value of an attribute, located by attribute ID and value ID, and exposes
 * only its sequence string.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.HashMap;
import java.util.Map;

public class CanonicalAttributeNumValue extends CanonicalItemBase {



	public CanonicalAttributeNumValue(final CanonicalItem canonicalItem) {
		super(canonicalItem);
	}


	/**
	 * Uses the same two-key lookup as the range class but against type CanonicalAttributeNumValue,
	 * so identical IDs can match items of both types independently. Returns null when no item is
	 * found.
	 */
	public static CanonicalAttributeNumValue findLatestValidItem(final CanonicalItemService canonicalItemService,
			final DataHubPool pool, final String attributeID, final String attributeValueID) {
		final Map<String, String> keys = new HashMap<>(2);
		keys.put("attributeID", attributeID);
		keys.put("attributeValueID", attributeValueID);
		final CanonicalItem canonicalAttributeNumValue = canonicalItemService.findLatestValidItem("CanonicalAttributeNumValue",
				keys, pool);
		if (canonicalAttributeNumValue == null) {
			return null;
		}
		return new CanonicalAttributeNumValue(canonicalAttributeNumValue);
	}


	public String getSequence() {
		return (String) canonicalItem.getField("sequence");
	}
}
