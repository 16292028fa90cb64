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
 * Provide the default EAN for an article sales view.
 *
 * The source object is passed automatically; the result is a TypedValue holding the EAN.
 */

public class DetermineArticleSalesEAN extends BaseDeterminationHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DetermineArticleSalesEAN.class.getName());
	private static final String METHOD_NAME = "determineArticleSalesEAN";


	/**
	 * The source is cast to CanonicalItem. The unit comes from the sales item and falls back to
	 * the article's unit when it is empty.
	 */
	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args) throws AccessException
	{
		logExecuteEntering(context, source, args);

		final CanonicalItem canonicalArticleSales = (CanonicalItem) source;
		String unit = (String) canonicalArticleSales.getField("unit");
		final String articleID = (String) canonicalArticleSales.getField("articleID");

		final DataHubPool pool = getPool();
		final Map<String, String> keys = new HashMap<>();

		keys.put("articleID", articleID);
		CanonicalItem canonicalArticle;

		if (unit == null || unit.isEmpty())
		{
			// if we do not have the unit, we need to use the article id to lookup the unit on the CanonicalArticle.
			canonicalArticle = canonicalItemService.findLatestValidItem("CanonicalArticle", keys, pool);
			if (canonicalArticle == null)
			{
				final String errorMsg = "CanonicalArticle with keys " + keys + " does not exist in pool " + poolName
						+ "! Cannot retrieve EAN for article!";
				LOGGER.warn(errorMsg);
				// Only a missing article throws. A missing unit or a missing article unit yields
				// an empty string instead.
				throw new CanonicalItemNotAvailableException(errorMsg);
			}
			unit = (String) canonicalArticle.getField("unit");
			if (unit == null || unit.isEmpty())
			{
				final String errorMsg = "Unit of measure for canonicalArticle with keys " + keys + " is empty in pool " + poolName
						+ "! Cannot retrieve EAN for article!";
				LOGGER.warn(errorMsg);
				return new TypedValue(""); // we cannot proceed if the unit is missing.
			}
		}
		// now we have the unit and the article id to retrieve the EAN.
		keys.put("unit", unit);
		final CanonicalItem canonicalArticleUnit = canonicalItemService.findLatestValidItem("CanonicalArticleUnit", keys, pool);

		if (canonicalArticleUnit == null)
		{
			final String errorMsg = "CanonicalArticleUnit with keys " + keys + " does not exist in pool " + poolName
					+ "! Cannot retrieve EAN  for article!";
			LOGGER.warn(errorMsg);
			return new TypedValue(""); // we cannot proceed if the article unit is missing.
		}

		// If the EAN field is absent, the TypedValue holds whatever getField returns. The exit is
		// logged only on this path.
		final TypedValue returnValue = new TypedValue(canonicalArticleUnit.getField("EAN"));

		logExecuteExiting(returnValue, context, source, args);
		return returnValue;
	}


	@Override
	protected String getMethodName()
	{
		return METHOD_NAME;
	}

	@Override
	protected List<String> getParameters()
	{
		// No parameters means resolve accepts only calls with zero arguments.
		return Collections.emptyList();
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}
}
