/*
 * Wraps a canonical article item from a Data Hub pool and reads two of its string fields. The
 * static lookup builds the wrapper, and the getters read from the item it holds.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.HashMap;
import java.util.Map;

public class CanonicalArticle extends CanonicalItemBase {



	public CanonicalArticle(final CanonicalItem canonicalItem) {
		super(canonicalItem);
	}


	/**
	 * Queries the latest valid item of type CanonicalArticle with articleID as its only key. If
	 * the service finds nothing, this returns null rather than a wrapper.
	 */
	public static CanonicalArticle findLatestValidItem(final CanonicalItemService canonicalItemService, final DataHubPool pool,
			final String articleID) {
		Map<String, String> keys = new HashMap<>(1);
		keys.put("articleID", articleID);
		CanonicalItem canonicalArticle = canonicalItemService.findLatestValidItem("CanonicalArticle", keys, pool);
		if (canonicalArticle == null) {
			return null;
		}
		return new CanonicalArticle(canonicalArticle);
	}


	public String getCharacteristicProfile() {
		return (String) canonicalItem.getField("characteristicProfile");
	}


	public String getCategory() {
		return (String) canonicalItem.getField("category");
	}
}
