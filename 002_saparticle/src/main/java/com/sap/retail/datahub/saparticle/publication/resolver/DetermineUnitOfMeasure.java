/*
 * Checks the unit argument against the CanonicalHybrisUnit items in the pool and returns it only
 * when a matching unit exists. A null, empty or unknown unit becomes an empty string, with a
 * warning that names the article from the source item.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.TypedValue;

/**
 * This class determines the unit of measure of a given Article, if it exists
 * in Hybris.
 */
public class DetermineUnitOfMeasure extends BaseDeterminationHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DetermineUnitOfMeasure.class.getName());

	private static final String METHOD_NAME = "determineUnitOfMeasure";

	private static final List<String> PARAMETERS = Arrays.asList("unit");

	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args) throws AccessException {

		logExecuteEntering(context, source, args);

		final CanonicalItem canonicalItem = (CanonicalItem) source;
		final String articleID = (String) canonicalItem.getField("articleID");
		// The first argument corresponds to the "unit" entry in PARAMETERS; the source item is
		// read only for its article ID, which is used in log messages.
		final String unit = (String) args[0];

		TypedValue returnValue;

		// The pool lookup runs only for a non-empty unit, so blank units skip the query entirely.
		if ((unit != null) && !unit.isEmpty()) {
			final DataHubPool configurationDataPool = getPool();
			final Map<String, String> keys = new HashMap<>();

			keys.put("unit", unit);

			final CanonicalItem canonicalHybrisUnit = canonicalItemService.findLatestValidItem("CanonicalHybrisUnit", keys, configurationDataPool);
			if (canonicalHybrisUnit == null) {
				LOGGER.warn("Unit of Measure with key {} does not exist in Hybris and is thus set empty for Article {}!", keys, articleID);
				// An empty string, not null, is returned for unknown units, matching the
				// blank-unit case.
				returnValue = new TypedValue("");
			} else {
				returnValue = new TypedValue(unit);
			}
		} else {
			LOGGER.warn("Unit of Measure of article {} is null or empty!", articleID);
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
		return PARAMETERS;
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

}
