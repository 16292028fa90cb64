/*
 * Resolves a characteristic value item into the list of attribute value strings used at
 * publication, or the IGNORE marker. The item's name is looked up as a CanonicalAttribute in the
 * pool inherited from BaseDeterminationHandler. That attribute decides the path: a type that is
 * not allowed gives an empty list and a warning, and a numeric type is converted by ArticleUtils.
 * Otherwise the values are prefixed with the name when the attribute has fixed value IDs, and
 * passed through unchanged when it has none. A missing CanonicalAttribute stops resolution with
 * CanonicalItemNotAvailableException.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.exception.CanonicalItemNotAvailableException;
import com.sap.retail.datahub.saparticle.tools.ArticleUtils;
import com.sap.retail.datahub.saparticle.tools.CanonicalAttributeUtils;

import java.util.ArrayList;
import java.util.Collection;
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
 * This class determines the value(s) of an article attribute.
 */
public class DetermineAttributeValues extends BaseDeterminationHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DetermineAttributeValues.class.getName());
	private static final String METHOD_NAME = "determineAttributeValues";

	private CanonicalAttributeUtils canonicalAttributeUtils;
	private ArticleUtils articleUtils;

	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args) throws AccessException {

		logExecuteEntering(context, source, args);

		// The source must be a CanonicalItem carrying at least the fields "name" and "values"; any
		// other type fails here with a ClassCastException.
		final CanonicalItem characteristicValue = (CanonicalItem) source;
		final String attributeName = (String) characteristicValue.getField("name");

		// Names starting with '!' are skipped before any pool lookup is made. An empty name throws
		// StringIndexOutOfBoundsException here, and a null name throws NullPointerException.
		if (attributeName.charAt(0) == '!') {
			return SaparticleConstants.IGNORE;
		}

		final DataHubPool pool = getPool();
		final Map<String, String> keys = new HashMap<>();

		keys.put("attributeID", attributeName);

		// The attribute definition is keyed only by attributeID, which is the characteristic name,
		// and its data type and fixed values steer every later branch.
		final CanonicalItem canonicalAttribute = canonicalItemService.findLatestValidItem("CanonicalAttribute", keys, pool);
		if (canonicalAttribute == null) {
			LOGGER.warn("CanonicalAttribute with keys {} does not exist in pool {} ! Cannot check data type! Please ensure the classification has been replicated before (transaction WGSE).", keys, poolName);
			throw new CanonicalItemNotAvailableException("CanonicalAttribute does not exist in pool! Cannot check data type! Please ensure the classification has been replicated before (transaction WGSE).");
		}
		final boolean isDataTypeAllowed = canonicalAttributeUtils.checkDataTypeAllowed(canonicalAttribute);
		// Starts as an empty list so that the not-allowed branch returns an empty collection
		// rather than the item's actual values.
		Collection<String> articleAttributeValues = new ArrayList<>();
		if (!isDataTypeAllowed) {
			return createWarningForNotAllowedType(characteristicValue, attributeName, articleAttributeValues);
		}

		// A non-empty attributeValueID collection marks the attribute as having fixed values,
		// which is what triggers prefixing in determinePrefixOfValues.
		final Collection<String> attributeFixedValueIDs = (Collection<String>) canonicalAttribute.getField("attributeValueID");

		// The "values" field of the item replaces the empty list here and is the input to both
		// remaining branches.
		articleAttributeValues = (Collection<String>) characteristicValue.getField("values");

		TypedValue returnValue;
		if (canonicalAttributeUtils.isDataTypeNumeric(canonicalAttribute)) {
			returnValue = determineNumericValues(context, source, characteristicValue, attributeName, articleAttributeValues, args);
		} else {
			returnValue = determinePrefixOfValues(context, source, attributeName, articleAttributeValues, attributeFixedValueIDs, args);
		}

		logExecuteExiting(returnValue, context, source, args);

		return returnValue;
	}

	/**
	 * For string values with fixed values prefix the values with the attribute
	 * name, e.g. MATERIAL_...
	 */
	private TypedValue determinePrefixOfValues(final EvaluationContext context, final Object source, final String attributeName, final Collection<String> articleAttributeValues, final Collection<String> attributeFixedValueIDs, final Object... args) {
		TypedValue returnValue;
		// A null or empty fixed-value collection counts as free text, so the values are returned
		// exactly as delivered.
		if ((attributeFixedValueIDs != null) && !attributeFixedValueIDs.isEmpty()) {
			// non-numeric fixed values

			final List<String> newValues = getFixedAttributeValuesWithPrefix(articleAttributeValues, attributeName);
			returnValue = new TypedValue(newValues);
			logExecuteExiting(returnValue, context, source, args);

		} else {
			// non-numeric non-fixed values

			returnValue = new TypedValue(articleAttributeValues);
		}
		return returnValue;
	}

	/**
	 * Handles the case if the data type of an attribute is currently not
	 * supported. Ignores the attribute - Logs a warning
	 */
	private TypedValue createWarningForNotAllowedType(final CanonicalItem characteristicValue, final String attributeName, final Collection<String> articleAttributeValues) {
		// The article ID is read only to make the warning identify which article lost the value.
		final String articleID = (String) characteristicValue.getField("articleID");
		LOGGER.warn("Attribute value for characteristic {} is not created for article {}, due to not supported data type of the characteristic.", attributeName, articleID);
		return new TypedValue(articleAttributeValues);
	}

	/**
	 * Takes the raw values from "values", the float values from "valuesFloatFrom", and the item's
	 * dependency code, and hands all of them to ArticleUtils. The shape of the result is defined
	 * there.
	 */
	private TypedValue determineNumericValues(final EvaluationContext context, final Object source, final CanonicalItem characteristicValue, final String attributeName, final Collection<String> articleAttributeValues, final Object... args) {
		final Collection<String> articleAttributeFloatValues = (Collection<String>) characteristicValue.getField("valuesFloatFrom");
		final String dependencyCode = (String) characteristicValue.getField("dependencyCode");

		final List<String> newValues = articleUtils.convertNumericAttributeValues(articleAttributeValues, articleAttributeFloatValues, attributeName, dependencyCode);
		final TypedValue returnValue = new TypedValue(newValues);
		logExecuteExiting(returnValue, context, source, args);
		return returnValue;
	}

	/**
	 * Joins the name and each value with an underscore and keeps their order; for example, name
	 * COLOR with values RED and BLUE gives COLOR_RED and COLOR_BLUE. A null value collection
	 * throws NullPointerException in the loop.
	 */
	private List<String> getFixedAttributeValuesWithPrefix(final Collection<String> articleAttributeValues, final String attributeName) {
		final List<String> fixedValues = new ArrayList<>();
		for (final String value : articleAttributeValues) {
			fixedValues.add(attributeName + "_" + value);
		}
		return fixedValues;
	}

	@Override
	protected String getMethodName() {
		return METHOD_NAME;
	}

	@Override
	protected List<String> getParameters() {
		// The value is read from the source item itself, so no arguments are declared.
		return Collections.emptyList();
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
