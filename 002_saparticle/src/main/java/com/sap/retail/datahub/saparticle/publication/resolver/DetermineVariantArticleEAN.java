/*
 * Returns the EAN of a variant article through two pool lookups. The CanonicalArticle keyed by
 * article ID supplies the base unit. That unit, together with the article ID, keys the
 * CanonicalArticleUnit that holds the "EAN" field. A missing article throws
 * CanonicalItemNotAvailableException. A blank unit or a missing unit record returns an empty
 * string after a warning.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.exception.CanonicalItemNotAvailableException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.TypedValue;

/**
 * This class determines the EAN of a given Article (variant)
 */
public class DetermineVariantArticleEAN extends BaseDeterminationHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DetermineVariantArticleEAN.class.getName());

	private static final String METHOD_NAME = "determineVariantArticleEAN";

	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args) throws AccessException {

		logExecuteEntering(context, source, args);

		final CanonicalItem canonicalVariantArticle = (CanonicalItem) source;
		final String articleID = (String) canonicalVariantArticle.getField("articleID");

		final DataHubPool pool = getPool();
		final Map<String, String> keys = new HashMap<>();

		TypedValue returnValue;

		// The same map is reused for both lookups, so it holds only articleID for the article
		// query and gains unit before the unit query.
		keys.put("articleID", articleID);

		final CanonicalItem canonicalArticle = canonicalItemService.findLatestValidItem("CanonicalArticle", keys, pool);
		if (canonicalArticle == null) {
			final String errorMsg = "CanonicalArticle with keys " + keys + " does not exist in pool " + poolName + "! Cannot retrieve EAN for article!";
			LOGGER.warn(errorMsg);
			// The article lookup is required, so a missing article aborts resolution, whereas
			// later gaps only produce an empty EAN.
			throw new CanonicalItemNotAvailableException(errorMsg);
		}

		final String unit = (String) canonicalArticle.getField("unit");
		if ((unit != null) && !unit.isEmpty()) {
			// After this put the keys are articleID and unit, which selects the unit record for
			// the article's base unit.
			keys.put("unit", unit);
			final CanonicalItem canonicalArticleUnit = canonicalItemService.findLatestValidItem("CanonicalArticleUnit", keys, pool);
			if (canonicalArticleUnit == null) {
				final String errorMsg = "CanonicalArticleUnit with keys " + keys + " does not exist in pool " + poolName + "! Cannot retrieve EAN  for article!";
				LOGGER.warn(errorMsg);
				returnValue = new TypedValue("");
			} else {
				// The EAN field is wrapped exactly as stored, without conversion or an
				// empty-string fallback.
				returnValue = new TypedValue(canonicalArticleUnit.getField("EAN"));
			}
		} else {
			final String errorMsg = "Unit of measure for canonicalArticle with keys " + keys + " is empty in pool " + poolName + "! Cannot retrieve EAN for article!";
			LOGGER.warn(errorMsg);
			returnValue = new TypedValue("");
		}

		logExecuteExiting(returnValue, context, source, args);

		return returnValue;

	}

	@Override
	protected String getMethodName() {
		return METHOD_NAME;
	}

	@Override
	protected List<String> getParameters() {
		// Everything comes from the source item and the pool, so no arguments are declared.
		return Collections.emptyList();
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

}
