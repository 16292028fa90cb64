/*
 * Wraps the per-attribute item that lists the IDs of its values, numeric range values and numeric
 * values, plus its unit and data type. The datatype helpers classify the attribute from two
 * fields: attributeType picks CHAR or NUM, and rangesAllowed splits NUM into single values or
 * ranges.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CanonicalAttributeValues extends CanonicalItemBase {

	public CanonicalAttributeValues(final CanonicalItem canonicalAttributeValuesItem) {
		super(canonicalAttributeValuesItem);
	}

	/**
	 * Looks up type CanonicalAttributeValues by attributeID alone and returns null when no valid
	 * item exists.
	 */
	public static CanonicalAttributeValues findLatestValidItem(
		final CanonicalItemService canonicalItemService, final DataHubPool pool, final String attributeID)
	{
		Map<String, String> keys = new HashMap<>(1);
		keys.put("attributeID", attributeID);
		final CanonicalItem canonicalItemAttributeValues = canonicalItemService.findLatestValidItem("CanonicalAttributeValues",
				keys, pool);

		if(canonicalItemAttributeValues == null) {
			return null;
		}

		return new CanonicalAttributeValues(canonicalItemAttributeValues);
	}

	/**
	 * The stored value must be a HashSet or null, or the cast throws ClassCastException. The same
	 * holds for the range ID getter below.
	 */
	@SuppressWarnings("unchecked")
	public Set<String> getAttributeValueIDs() {
		return (HashSet<String>) canonicalItem.getField("attributeValueIDs");
	}

	@SuppressWarnings("unchecked")
	public Set<String> getAttributeNumRangeValueIDs() {
		return (HashSet<String>) canonicalItem.getField("attributeNumRangeValueIDs");
	}

	@SuppressWarnings("unchecked")
	public Set<String> getAttributeNumValueIDsFrom() {
		return (Set<String>) canonicalItem.getField("attributeNumValueIDsFrom");
	}

	public String getUnit() {
		return (String) canonicalItem.getField("unit");
	}

	public String getAttributeID() {
		return (String) canonicalItem.getField("attributeID");
	}

	/**
	 * Uses an exact, case-sensitive match on CHAR, so a null attributeType gives false.
	 */
	public boolean isDatatypeCharacter() {
		return "CHAR".equals(getDatatype());
	}

	/**
	 * For a NUM attribute, exactly one of this check and the range check below is true. For
	 * example, attributeType NUM with rangesAllowed X makes the range check true and this one
	 * false.
	 */
	public boolean isDatatypeNumeric() {
		return ("NUM".equals(getDatatype()) && !rangeAllowed());
	}

	public boolean isDatatypeNumericRange() {
		return ("NUM".equals(getDatatype()) && rangeAllowed());
	}

   public String getDatatype() {
      return (String) canonicalItem.getField("attributeType");
   }

	/**
	 * Only the exact string X counts as allowed. Null, empty or any other value gives false.
	 */
	public boolean rangeAllowed() {
		String rangeAllowed = (String) canonicalItem.getField("rangesAllowed");
		return (rangeAllowed != null && rangeAllowed.equals("X"));
	}

	@Override
	public String toString() {
		return "CanonicalAttributeValues [canonicalItem=" + canonicalItem + ", getAttributeValueIDs()="
				+ getAttributeValueIDs() + ", getAttributeNumRangeValueIDs()=" + getAttributeNumRangeValueIDs()
				+ ", getAttributeNumValueIDsFrom()=" + getAttributeNumValueIDsFrom() + ", getUnit()=" + getUnit()
				+ ", getAttributeID()=" + getAttributeID() + ", isDatatypeCharacter()=" + isDatatypeCharacter()
				+ ", isDatatypeNumeric()=" + isDatatypeNumeric() + ", isDatatypeNumericRange()="
				+ isDatatypeNumericRange() + ", getDatatype()=" + getDatatype() + ", rangeAllowed()=" + rangeAllowed() + "]";
	}

}
