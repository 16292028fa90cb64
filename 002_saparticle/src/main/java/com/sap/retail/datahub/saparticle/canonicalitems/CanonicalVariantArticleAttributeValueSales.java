/*
 * Wraps the attribute values assigned to a variant article for one named attribute. It returns
 * float bounds and character values as string collections, plus a dependency code.
 */
package com.sap.retail.datahub.saparticle.canonicalitems;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CanonicalVariantArticleAttributeValueSales extends CanonicalItemBase {

	public CanonicalVariantArticleAttributeValueSales(final CanonicalItem canonicalAttributeValuesItem) {
		super(canonicalAttributeValuesItem);
	}

	/**
	 * The attributeName parameter is stored under the key name, next to articleID and
	 * baseArticleID, so all three must match an item of type
	 * CanonicalVariantArticleAttributeValueSales. When none matches, the method returns null.
	 */
	public static CanonicalVariantArticleAttributeValueSales findLatestValidItem(
			final CanonicalItemService canonicalItemService, final DataHubPool pool, final String articleID,
			final String baseArticleID, final String attributeName) {
		final Map<String, String> keys = new HashMap<>(3);
		keys.put("articleID", articleID);
		keys.put("baseArticleID", baseArticleID);
		keys.put("name", attributeName);
		final CanonicalItem variantArticleAttributeValueSales = canonicalItemService
				.findLatestValidItem("CanonicalVariantArticleAttributeValueSales", keys, pool);

		if (variantArticleAttributeValueSales == null) {
			return null;
		}

		return new CanonicalVariantArticleAttributeValueSales(variantArticleAttributeValueSales);
	}

	/**
	 * The from and to bounds are kept in separate fields, valuesFloatFrom and valuesFloatTo. Both
	 * are cast unchecked, so element types are checked only when the elements are read.
	 */
	@SuppressWarnings("unchecked")
	public Collection<String> getAttributeFloatValuesFrom() {
		return (Collection<String>) canonicalItem.getField("valuesFloatFrom");
	}

	@SuppressWarnings("unchecked")
	public Collection<String> getAttributeFloatValuesTo() {
		return (Collection<String>) canonicalItem.getField("valuesFloatTo");
	}

	/**
	 * Reads the character values from the field named values.
	 */
	@SuppressWarnings("unchecked")
	public Collection<String> getAttributeCharValues() {
		return (Collection<String>) canonicalItem.getField("values");
	}

	public String getDependencyCode() {
		return (String) canonicalItem.getField("dependencyCode");
	}
}
