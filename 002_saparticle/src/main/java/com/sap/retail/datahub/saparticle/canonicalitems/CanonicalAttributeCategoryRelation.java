/*
 * Wraps the relation item that links an attribute to a category and exposes its relevance value.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.HashMap;
import java.util.Map;

public class CanonicalAttributeCategoryRelation extends CanonicalItemBase {



	public CanonicalAttributeCategoryRelation(final CanonicalItem canonicalItem) {
		super(canonicalItem);
	}


	/**
	 * All three keys go into the lookup map. The same attribute and category ID under a different
	 * categoryType is therefore a separate item. When nothing matches, the method returns null.
	 */
	public static CanonicalAttributeCategoryRelation findLatestValidItem(final CanonicalItemService canonicalItemService,
			final DataHubPool pool, final String attributeID, final String categoryID, final String categoryType) {
		final Map<String, String> keys = new HashMap<>(3);
		keys.put("attributeID", attributeID);
		keys.put("categoryID", categoryID);
		keys.put("categoryType", categoryType);
		final CanonicalItem attributeCategoryRelation = canonicalItemService
				.findLatestValidItem("CanonicalAttributeCategoryRelation", keys, pool);
		if (attributeCategoryRelation == null) {
			return null;
		}
		return new CanonicalAttributeCategoryRelation(attributeCategoryRelation);
	}


	/**
	 * Returns the value as stored, and the cast throws if the field holds anything other than a
	 * String.
	 */
	public String getRelevance() {
		return (String) canonicalItem.getField("relevance");
	}
}
