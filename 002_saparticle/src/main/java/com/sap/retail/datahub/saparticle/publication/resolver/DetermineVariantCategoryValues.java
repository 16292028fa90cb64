/*
 * Turns one characteristic of a profile into variant category value keys of the form
 * profile_name_value:catalog:version, one key per value passed in. execute first calls
 * categoryIsRelevantToVariants, which checks whether the CanonicalAttributeCategoryRelation for
 * that name and profile marks the characteristic as relevant for variants. Names starting with '!'
 * are then skipped. When no key results, the IGNORE constant is returned instead of an empty list.
 * The relation lookup finds its pool by name through the feed service on each call.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.DataHubFeedService;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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
 * Determines all possible variant categories values (key) for a given category name and characteristic profile
 *
 * @deprecated
 **/
@Deprecated
public class DetermineVariantCategoryValues extends BaseDeterminationHandler {

	private final static Logger LOGGER = LoggerFactory.getLogger(DetermineUnitOfMeasure.class.getName());

	private static final String METHOD_NAME = "determineVariantCategoryValues";
	/**
	 * Position of the execute arguments: the characteristic name, then the profile, then a
	 * collection of values.
	 */
	private static final List<String> PARAMETERS = Arrays.asList("name", "characteristicProfile", "values");

	/**
	 * The service and feed service are held in this class's own fields. The relation lookup uses
	 * them together with poolName, not getPool().
	 */
	private CanonicalItemService canonicalItemService;
	private DataHubFeedService feedService;
	private String classificationCatalog;
	private String classificationCatalogVersion;

	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args)
			throws AccessException {
		logExecuteEntering(context, source, args);

		final String charName = (String) args[0];
		final String charProfile = (String) args[1];
		final Collection<String> charValues = (Collection<String>) args[2];
		final List<String> variantCategoriesValues = new ArrayList<>();
		if (categoryIsRelevantToVariants(charName, charProfile)) {
			//char names with leading ! aren't relevant for variant creation
			if (charName.charAt(0) != '!') {
				// Example: name COLOR, profile PROF, values RED and BLUE, catalog CAT and version
				// V give PROF_COLOR_RED:CAT:V and PROF_COLOR_BLUE:CAT:V. An empty value collection
				// leaves the list empty, so IGNORE is returned.
				for (final String charValue : charValues) {
					variantCategoriesValues
							.add(charProfile + "_" + charName + "_" + charValue + ":" + classificationCatalog + ":"
									+ classificationCatalogVersion);
				}
			}
		}

		final TypedValue returnValue;
		if (variantCategoriesValues.isEmpty()) {
			returnValue = SaparticleConstants.IGNORE;
		} else {
			returnValue = new TypedValue(variantCategoriesValues);
		}

		logExecuteExiting(returnValue, context, source, args);
		return returnValue;
	}

	/**
	 * Returns true only when a relation item exists for the attribute, profile and merchandise
	 * class type, and its relevance field equals the variant indicator. A missing item or a null
	 * relevance gives false.
	 */
	private boolean categoryIsRelevantToVariants(final String charName, final String charProfile) {
		final DataHubPool pool = feedService.findPoolByName(poolName);
		final Map<String, String> keys = new HashMap<>();
		keys.put("attributeID", charName);
		keys.put("categoryID", charProfile);
		keys.put("categoryType", SaparticleConstants.MERCHANDISE_CLASS_TYPE); // profile
		final CanonicalItem canonicalAttributeCategoryRelation =
				canonicalItemService.findLatestValidItem("CanonicalAttributeCategoryRelation", keys, pool);
		if (canonicalAttributeCategoryRelation != null) {
			final String variantRelevant = (String) canonicalAttributeCategoryRelation.getField("relevance");
			if (variantRelevant != null) {
				if (variantRelevant.equals(SaparticleConstants.RELEVANT_FOR_VARIANT_INDICATOR)) {
					return true;
				}
			}
		}
		return false;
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

	@Override
	@Required
	public void setCanonicalItemService(final CanonicalItemService canonicalItemService) {
		this.canonicalItemService = canonicalItemService;
	}

	@Override
	@Required
	public void setFeedService(final DataHubFeedService feedService) {
		this.feedService = feedService;
	}

	@Required
	public void setClassificationCatalog(final String classificationCatalog) {
		this.classificationCatalog = classificationCatalog;
	}

	@Required
	public void setClassificationCatalogVersion(final String classificationCatalogVersion) {
		this.classificationCatalogVersion = classificationCatalogVersion;
	}

	/**
	 * Name of the pool searched by categoryIsRelevantToVariants. It is GLOBAL until setPoolName
	 * replaces it.
	 */
	private String poolName = "GLOBAL";

	@Override
	@Required
	public void setPoolName(final String poolName) {
		this.poolName = poolName;
	}
}
