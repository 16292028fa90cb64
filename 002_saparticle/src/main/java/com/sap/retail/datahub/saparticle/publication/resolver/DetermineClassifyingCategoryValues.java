/*
 * Computes the values a characteristic contributes to variant categories, or IGNORE when none
 * result. It receives the characteristic name, profile and values as arguments in that order, and
 * reads the CanonicalAttribute for the name. Numeric types are converted by ArticleUtils using the
 * float values and dependency code of the source item. For other types, values are kept only when
 * the attribute is not marked variant-relevant for the profile in a merchandise-class relation,
 * and they are prefixed with the name when fixed values exist. An empty result, whether from a
 * disallowed type, no input values, or a variant-relevant attribute, becomes IGNORE.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.exception.CanonicalItemNotAvailableException;
import com.sap.retail.datahub.saparticle.tools.ArticleUtils;
import com.sap.retail.datahub.saparticle.tools.CanonicalAttributeUtils;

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

public class DetermineClassifyingCategoryValues extends BaseDeterminationHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DetermineClassifyingCategoryValues.class.getName());
	private static final String METHOD_NAME = "determineClassifyingCategoryValues";

	/**
	 * Names the three expected arguments in the same order that execute reads them from args.
	 */
	private static final List<String> PARAMETERS = Arrays.asList("name", "characteristicProfile", "values");

	private CanonicalAttributeUtils canonicalAttributeUtils;
	private ArticleUtils articleUtils;
	
	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args) throws AccessException {
		logExecuteEntering(context, source, args);
		final DataHubPool pool = getPool();

		final Map<String, String> keys = new HashMap<>();
		// The source is used only for its "valuesFloatFrom" and "dependencyCode" fields in the
		// numeric branch.
		final CanonicalItem canonicalVariantArtAttrValueSales = (CanonicalItem) source;

		final String charName = (String) args[0];
		final String charProfile = (String) args[1];
		final Collection<String> charValues = (Collection<String>) args[2];
		List<String> variantCategoriesValues = new ArrayList<>();

		keys.put("attributeID", charName);
		final CanonicalItem canonicalAttribute = canonicalItemService.findLatestValidItem("CanonicalAttribute", keys, pool);

		// Without the attribute definition neither the type check nor the fixed-value check can
		// run, so resolution stops with an exception instead of returning IGNORE.
		if (canonicalAttribute == null) {
			LOGGER.warn("CanonicalAttribute with keys {} does not exist in pool {} ! Cannot check data type! Please ensure the classification has been replicated before (transaction WGSE).", keys, poolName);
			throw new CanonicalItemNotAvailableException("CanonicalAttribute does not exist in pool! Cannot check data type! Please ensure the classification has been replicated before (transaction WGSE).");
		}

		final boolean isDataTypeAllowed = canonicalAttributeUtils.checkDataTypeAllowed(canonicalAttribute);

		// A disallowed type leaves the list empty, which later turns into IGNORE, and no warning
		// is logged on this path.
		if (isDataTypeAllowed) {
			if (canonicalAttributeUtils.isDataTypeNumeric(canonicalAttribute)) {
				final Collection<String> articleAttributeFloatValues = (Collection<String>) canonicalVariantArtAttrValueSales.getField("valuesFloatFrom");
				final String dependencyCode = (String) canonicalVariantArtAttrValueSales.getField("dependencyCode");

				variantCategoriesValues = articleUtils.convertNumericAttributeValues(charValues, articleAttributeFloatValues, charName, dependencyCode);
			} else {
				// Fills variantCategoriesValues in place; the method returns nothing.
				determineVariantCatValuesForChar(charName, charProfile, charValues, variantCategoriesValues, canonicalAttribute);
			}

		}

		TypedValue returnValue;
		// IGNORE replaces an empty list so that an empty value is never published.
		if (variantCategoriesValues.isEmpty()) {
			returnValue = SaparticleConstants.IGNORE;
		} else {
			returnValue = new TypedValue(variantCategoriesValues);
		}

		logExecuteExiting(returnValue, context, source, args);
		return returnValue;
	}

	private void determineVariantCatValuesForChar(final String charName, final String charProfile, final Collection<String> charValues, final List<String> variantCategoriesValues, final CanonicalItem canonicalAttribute) {

		// True when the attribute defines at least one fixed value ID; for example, SIZE with
		// value M then becomes SIZE_M instead of M.
		boolean fixValues = false;

		final Collection<String> attributeValueIDs = (Collection<String>) canonicalAttribute.getField("attributeValueID");

		if ((attributeValueIDs != null) && (!attributeValueIDs.isEmpty())) {
			fixValues = true;
		}

		for (final String charValue : charValues) {
			// The relevance check depends only on the name and profile, so it gives the same
			// answer for every value in the loop.
			if (categoryIsNotRelevantToVariants(charName, charProfile)) {
				// Names starting with '!' add nothing and so end in IGNORE, unless the numeric
				// branch handled them earlier.
				if (charName.charAt(0) != '!') {
					variantCategoriesValues.add(fixValues ? charName + "_" + charValue : charValue);
				}
			}
		}

	}

	/**
	 * Returns false only when a relation for the attribute, profile and merchandise class type
	 * exists and its relevance equals RELEVANT_FOR_VARIANT_INDICATOR. A missing relation or a null
	 * relevance counts as not relevant.
	 */
	private boolean categoryIsNotRelevantToVariants(final String charName, final String charProfile) {

		final DataHubPool pool = getPool();

		final Map<String, String> keys = new HashMap<>();

		keys.put("attributeID", charName);
		keys.put("categoryID", charProfile);
		keys.put("categoryType", SaparticleConstants.MERCHANDISE_CLASS_TYPE);

		final CanonicalItem canonicalAttributeCategoryRelation = canonicalItemService.findLatestValidItem("CanonicalAttributeCategoryRelation", keys, pool);

		if (canonicalAttributeCategoryRelation != null) {
			final String variantRelevant = (String) canonicalAttributeCategoryRelation.getField("relevance");
			if ((variantRelevant != null) && variantRelevant.equals(SaparticleConstants.RELEVANT_FOR_VARIANT_INDICATOR)) {
				return false;
			}
		}

		return true;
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

	@Required
	public void setCanonicalAttributeUtils(final CanonicalAttributeUtils canonicalAttributeUtils) {
		this.canonicalAttributeUtils = canonicalAttributeUtils;
	}

	@Required
	public void setArticleUtils(final ArticleUtils articleUtils) {
		this.articleUtils = articleUtils;
	}

}
