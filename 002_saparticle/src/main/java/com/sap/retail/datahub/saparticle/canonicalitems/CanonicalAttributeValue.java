/*
 * Wraps one attribute value, found by attribute ID and value ID, and exposes its per-locale names
 * and its sequence string.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CanonicalAttributeValue extends CanonicalItemBase {
	public CanonicalAttributeValue(final CanonicalItem canonicalItem) {
		super(canonicalItem);
	}

	/**
	 * Builds a two-entry key map and queries type CanonicalAttributeValue. A missing item yields
	 * null, so callers must check before using the wrapper.
	 */
	public static CanonicalAttributeValue findLatestValidItem(
		final CanonicalItemService canonicalItemService, final DataHubPool pool, final String attributeID, final String attributeValueID)
	{
		final Map<String, String> keys = new HashMap<>(2);
		keys.put("attributeID", attributeID);
		keys.put("attributeValueID", attributeValueID);
		final CanonicalItem canonicalItemAttributeValue = canonicalItemService.findLatestValidItem("CanonicalAttributeValue",
				keys, pool);

		if(canonicalItemAttributeValue == null) {
			return null;
		}

		return new CanonicalAttributeValue(canonicalItemAttributeValue);
	}

	/**
	 * A stored value that is not a Map throws at once. Wrong key or value types pass the unchecked
	 * cast and fail only when entries are used.
	 */
	@SuppressWarnings("unchecked")
	public Map<Locale, String> getAttributeValueName() {
		return (Map<Locale, String>) canonicalItem.getField("attributeValueName");
	}

	public String getSequence() {
		return (String) canonicalItem.getField("sequence");
	}

	@Override
	public String toString() {
		return "CanonicalAttributeValue [canonicalItem=" + canonicalItem + ", getAttributeValueName()="
				+ getAttributeValueName() + ", getSequence()=" + getSequence() + "]";
	}

}
