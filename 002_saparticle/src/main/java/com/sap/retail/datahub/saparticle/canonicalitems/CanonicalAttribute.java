/*
 * Wraps a canonical attribute item and reads its range and type fields as strings. Instances come
 * either from the static lookup by attribute ID or from the public constructor.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.HashMap;
import java.util.Map;

public class CanonicalAttribute extends CanonicalItemBase {



	public CanonicalAttribute(final CanonicalItem canonicalItem) {
		super(canonicalItem);
	}


	/**
	 * A single key, attributeID, selects the item of type CanonicalAttribute, and a null result
	 * from the service becomes a null return.
	 */
	public static CanonicalAttribute findLatestValidItem(final CanonicalItemService canonicalItemService, final DataHubPool pool,
			final String attributeID) {
		final Map<String, String> keys = new HashMap<>(1);
		keys.put("attributeID", attributeID);
		final CanonicalItem canonicalItemAttribute = canonicalItemService.findLatestValidItem("CanonicalAttribute",
				keys, pool);
		if (canonicalItemAttribute == null) {
			return null;
		}
		return new CanonicalAttribute(canonicalItemAttribute);
	}


	public String getRangesAllowed() {
		return (String) canonicalItem.getField("rangesAllowed");
	}


	public String getAttributeType() {
		return (String) canonicalItem.getField("attributeType");
	}


	/**
	 * Calls both getters, so it throws ClassCastException if either field holds a value that is
	 * not a String.
	 */
	@Override
	public String toString() {
		return "CanonicalAttribute [canonicalItem=" + canonicalItem + ", getRangesAllowed()=" + getRangesAllowed()
				+ ", getAttributeType()=" + getAttributeType() + "]";
	}

}
