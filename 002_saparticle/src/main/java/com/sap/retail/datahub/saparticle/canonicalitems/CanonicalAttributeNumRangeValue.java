/*
 * Wraps a numeric range value of an attribute, found by attribute ID and value ID. It reads the
 * bounds, dependency code and sequence, all kept as strings rather than parsed numbers.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.HashMap;
import java.util.Map;

public class CanonicalAttributeNumRangeValue extends CanonicalItemBase {



	public CanonicalAttributeNumRangeValue(final CanonicalItem canonicalItem) {
		super(canonicalItem);
	}


	/**
	 * The pair attributeID and attributeValueID identifies the item of type
	 * CanonicalAttributeNumRangeValue. When the service finds no valid item, the method returns
	 * null.
	 */
	public static CanonicalAttributeNumRangeValue findLatestValidItem(final CanonicalItemService canonicalItemService,
			final DataHubPool pool, final String attributeID, final String attributeValueID) {
		final Map<String, String> keys = new HashMap<>(2);
		keys.put("attributeID", attributeID);
		keys.put("attributeValueID", attributeValueID);
		final CanonicalItem canonicalAttributeNumRangeValue = canonicalItemService
				.findLatestValidItem("CanonicalAttributeNumRangeValue", keys, pool);
		if (canonicalAttributeNumRangeValue == null) {
			return null;
		}
		return new CanonicalAttributeNumRangeValue(canonicalAttributeNumRangeValue);
	}


	/**
	 * The lower bound comes back as stored text, so callers that compare or order ranges must
	 * parse it themselves.
	 */
	public String getFromValue() {
		return (String) canonicalItem.getField("fromValue");
	}


	public String getToValue() {
		return (String) canonicalItem.getField("toValue");
	}


	public String getDependencyCode() {
		return (String) canonicalItem.getField("dependencyCode");
	}


	public String getSequence() {
		return (String) canonicalItem.getField("sequence");
	}


	/**
	 * Reads every getter once, so a field value that is not a String shows up here as
	 * ClassCastException.
	 */
	@Override
	public String toString() {
		return "CanonicalAttributeNumRangeValue [canonicalItem=" + canonicalItem + ", getFromValue()=" + getFromValue()
				+ ", getToValue()=" + getToValue() + ", getDependencyCode()=" + getDependencyCode() + ", getSequence()="
				+ getSequence() + "]";
	}


}
