/*
 * Builds a tax classification key for the source article in the tax country of its sales area. The
 * country comes from SalesAreaCatalogMappingUtils, using the item's sales organization and
 * distribution channel. Article ID and country then key a lookup of
 * CanonicalArticleTaxClassification in the pool. A found record yields the country, tax category
 * and tax classification joined by hyphens; a missing one yields an empty string and an info log.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.tools.SalesAreaCatalogMappingUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.TypedValue;

/**
 * This class determines the tax classification of an article for the tax
 * country of its sales area.
 */
public class DetermineTaxClassification extends BaseDeterminationHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DetermineTaxClassification.class);

	private static final String METHOD_NAME = "determineTaxClassification";

	private SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils;

	@Override
	public TypedValue execute(final EvaluationContext context, final Object target, final Object... args) throws AccessException {

		logExecuteEntering(context, target, args);

		final CanonicalItem item = (CanonicalItem) target;
		// All three key fields come from the source item, so the handler declares no parameters.
		final String articleID = (String) item.getField("articleID");
		final String salesOrganization = (String) item.getField("salesOrganization");
		final String distributionChannel = (String) item.getField("distributionChannel");

		final DataHubPool pool = getPool();
		// The country is used both as a lookup key and as the first segment of the result.
		final String country = salesAreaCatalogMappingUtils.getCatalogTaxCountry(salesOrganization, distributionChannel);

		final Map<String, String> keys = new HashMap<>();
		keys.put("articleID", articleID);
		keys.put("country", country);

		final CanonicalItem tax = canonicalItemService.findLatestValidItem("CanonicalArticleTaxClassification", keys, pool);

		TypedValue returnValue;

		if (tax != null) {
			final String taxCategory = (String) tax.getField("taxCategory");
			final String taxClassification = (String) tax.getField("taxClassification");
			// For example, country DE with category C1 and classification 2 gives DE-C1-2.
			returnValue = new TypedValue(country + '-' + taxCategory + '-' + taxClassification);
		} else {
			LOGGER.info("No tax found for product '{}' in country '{}'.", articleID, country);
			// A missing tax record is logged at info level only, and the empty string is still
			// published.
			returnValue = new TypedValue("");
		}

		logExecuteExiting(returnValue, context, target, args);

		return returnValue;
	}

	@Override
	protected String getMethodName() {
		return METHOD_NAME;
	}

	@Override
	protected List<String> getParameters() {
		return Collections.emptyList();
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

	@Required
	public void setSalesAreaCatalogMappingUtils(final SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils) {
		this.salesAreaCatalogMappingUtils = salesAreaCatalogMappingUtils;
	}

}
