/*
 * Computes the variant category value keys of a variant article, one per variant attribute of its
 * base article's profile, each of the form profile_attribute_value:catalog:version. execute walks
 * the chain base article, then profile, then CanonicalVariantAttributes, and calls
 * createVariantValueKey for each attribute ID. That method picks a value conversion by the
 * attribute's datatype. Each lookup is followed by a check that logs and throws, so a missing item
 * or profile, an unsupported datatype or a wrong value count aborts the whole result.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalArticle;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalAttributeValues;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalVariantArticleAttributeValueSales;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalVariantAttributes;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.exception.CanonicalItemNotAvailableException;
import com.sap.retail.datahub.saparticle.exception.SaparticleRuntimeException;
import com.sap.retail.datahub.saparticle.tools.ArticleUtils;
import com.sap.retail.datahub.saparticle.tools.CanonicalAttributeUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.TypedValue;

/**
 * Determines the variant category values (keys) of a variant article from the characteristic profile of its base article
 */
public class DetermineVariantCategoryValuesForVariantArticle extends BaseDeterminationHandler {

	private final static Logger LOGGER = LoggerFactory.getLogger(DetermineVariantCategoryValuesForVariantArticle.class.getName());

	private static final String METHOD_NAME = "determineVariantCategoryValuesForVariantArticle";
	/**
	 * Position of the execute arguments: args[0] is the variant article ID and args[1] is the ID
	 * of its base article.
	 */
	private static final List<String> PARAMETERS = Arrays.asList("articleID", "baseArticleID");

	private ArticleUtils articleUtils;
	private String classificationCatalog;
	private String classificationCatalogVersion;

	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args)
			throws AccessException {
		logExecuteEntering(context, source, args);

		final DataHubPool pool = getPool();

		final List<String> variantValueKeys = new ArrayList<>();

		final String articleID = (String) args[0];
		final String baseArticleID = (String) args[1];
		final CanonicalArticle canonicalBaseArticle =
				CanonicalArticle.findLatestValidItem(canonicalItemService, pool, baseArticleID);

		// The checks run in this order because each lookup needs the value checked before it. The
		// base article gives the profile, and the profile gives the variant attributes.
		checkBaseArticle(articleID, baseArticleID, canonicalBaseArticle);

		final String charProfile = canonicalBaseArticle.getCharacteristicProfile();
		checkProfile(articleID, baseArticleID, charProfile);

		final CanonicalVariantAttributes canonicalVariantAttributes =
				CanonicalVariantAttributes.findLatestValidItem(canonicalItemService, pool, charProfile,
						SaparticleConstants.MERCHANDISE_CLASS_TYPE); // property category
		checkVariantAttributes(canonicalVariantAttributes, charProfile);

		final Collection<String> attributeIDs = canonicalVariantAttributes.getAttributeIDs();
		// Only a null collection is rejected here. An empty collection makes the loop add nothing,
		// and checkVariantValueKeys then throws.
		checkVariantAttributesIDs(attributeIDs, charProfile);

		// Keys keep the order of the attribute IDs. A failure on any one attribute throws out of
		// execute, so no partial list is returned.
		for (final String attributeID : attributeIDs) {
			variantValueKeys.add(createVariantValueKey(attributeID, charProfile, articleID,
					baseArticleID, pool));
		}

		checkVariantValueKeys(variantValueKeys, articleID);

		final TypedValue returnValue = new TypedValue(variantValueKeys);

		logExecuteExiting(returnValue, context, source, args);
		return returnValue;
	}

	/**
	 * Final guard: an empty key list is logged and thrown as SaparticleRuntimeException instead of
	 * being returned.
	 */
	private void checkVariantValueKeys(final List<String> variantValueKeys, final String articleID) {
		if (variantValueKeys.isEmpty()) {
			final String errorMsg = MessageFormat.format(
					"No variant value categories (supercategories) found for article {0}. "
							+ "Please ensure the classification has been replicated before (transaction WGSE)",
					articleID);
			LOGGER.warn(errorMsg);
			throw new SaparticleRuntimeException(errorMsg);
		}
	}

	private void checkProfile(final String articleID, final String baseArticleID, final String charProfile) {
		if (charProfile == null || charProfile.isEmpty()) {
			final String errorMsg = MessageFormat.format(
					"Base article {0} has no characteristic profile assigned (data inconsistency). "
							+ "Thus the variant value categories (supercategories) for article {1}  cannot be determined.",
					baseArticleID, articleID);
			LOGGER.warn(errorMsg);
			throw new SaparticleRuntimeException(errorMsg);
		}
	}

	private void checkVariantAttributes(final CanonicalVariantAttributes variantAttributes, final String charProfile) {
		if (variantAttributes == null) {
			final String errorMsg = MessageFormat.format("Variant attributes not found for characteristic profile {0}", charProfile);
			LOGGER.warn(errorMsg);
			throw new SaparticleRuntimeException(errorMsg);
		}
	}

	private void checkVariantAttributesIDs(final Collection<String> variantAttributesIds, final String charProfile) {
		if (variantAttributesIds == null) {
			final String errorMsg = MessageFormat.format("IDs for variant attributes of characteristic profile {0} are empty",
					charProfile);
			LOGGER.warn(errorMsg);
			throw new SaparticleRuntimeException(errorMsg);
		}
	}

	/**
	 * A missing base article throws CanonicalItemNotAvailableException, while the other checks in
	 * this class throw SaparticleRuntimeException.
	 */
	private void checkBaseArticle(final String articleID, final String baseArticleID, final CanonicalArticle canonicalBaseArticle) {
		if (canonicalBaseArticle == null) {
			final String message = MessageFormat.format("Base article {0} not found for article {1}", baseArticleID, articleID);
			LOGGER.warn(message);
			throw new CanonicalItemNotAvailableException(message);
		}
	}

	/**
	 * Both lookups use the pool passed from execute. The sales values are keyed by article, base
	 * article and attribute, and the attribute values by attribute alone. Example: profile PROF,
	 * attribute SIZE, key part 42, catalog CAT and version V give PROF_SIZE_42:CAT:V.
	 */
	private String createVariantValueKey(final String attribute, final String charProfile,
			final String articleID, final String baseArticleID, final DataHubPool pool) {

		final CanonicalVariantArticleAttributeValueSales variantArticleAttributeValues =
				CanonicalVariantArticleAttributeValueSales.findLatestValidItem(
						canonicalItemService, pool, articleID, baseArticleID, attribute);

		checkVariantArticleAttributeValuesIsValid(variantArticleAttributeValues, articleID, baseArticleID, attribute);
		
		final CanonicalAttributeValues attributeValues = CanonicalAttributeValues
				.findLatestValidItem(canonicalItemService, pool, attribute);
		checkAttributeValuesIsValid(attributeValues, attribute);

		// The key is calculated with the dependency code of the variant article's attribute values.
		final String variantValueKey;
		// The datatype is tested as numeric, then numeric range, then character, and the first
		// match picks the conversion. Any other datatype throws, with the datatype named in the
		// message.
		if (attributeValues.isDatatypeNumeric()) {
			variantValueKey = getKeyForDataTypeNumeric(attribute, articleID, variantArticleAttributeValues);
		} else if (attributeValues.isDatatypeNumericRange()) {
			variantValueKey = getKeyForDatatypeNumericRange(attribute, articleID, variantArticleAttributeValues);
		} else if (attributeValues.isDatatypeCharacter()) {
			variantValueKey = getKeyForDatatypeCharacter(attribute, articleID, variantArticleAttributeValues);
		} else {
			final String errorMsg = MessageFormat.format(
					"Datatype {0} of attribute not supported. Variant value category for characteristic {1} of variant article {2} not created.", 
					attributeValues.getDatatype(), attribute, articleID);
			LOGGER.warn(errorMsg);
			throw new SaparticleRuntimeException(errorMsg);
		}
		return charProfile + "_" + attribute + "_" + variantValueKey + ":" + classificationCatalog
				+ ":" + classificationCatalogVersion;
	}


	private void checkAttributeValuesIsValid(final CanonicalAttributeValues attributeValues, final String attribute) {
		if (attributeValues == null) {
					final String errorMsg =  MessageFormat.format(
							"Cannot find CanonicalAttributeValues with attributeID {0}. "
									+ "Please replicate missing characteristic (CHRMAS) from ERP with transaction WGSE or BD91.",
							attribute);
					LOGGER.error(errorMsg);					
					throw new SaparticleRuntimeException(errorMsg);
			
		}
	}

	private void checkVariantArticleAttributeValuesIsValid(final CanonicalVariantArticleAttributeValueSales variantArticleAttributeValues,
			final String articleID, final String baseArticleID, final String attribute) {
		if (variantArticleAttributeValues == null) {
			final String errorMsg = MessageFormat.format(
					"No characteristic values (CanonicalVariantArticleAttributeValueSales) for article {0}, base article ID {1} and characteristic name {2} have been replicated.",
					articleID, baseArticleID, attribute);
			LOGGER.warn(errorMsg);
			throw new SaparticleRuntimeException(errorMsg);
		}
	}

	/**
	 * Character values are used as stored, without the dependency code. Exactly one value is
	 * required, so a null, empty or multi-valued collection falls through to the exception.
	 */
	private String getKeyForDatatypeCharacter(final String characterName, final String articleID,
			final CanonicalVariantArticleAttributeValueSales variantArticleAttributeValues) {
		final Collection<String> attributeValues = variantArticleAttributeValues.getAttributeCharValues();
		if (attributeValues != null && attributeValues.size() == 1) {
			return attributeValues.stream().findFirst().get();
		}

		final String errorMsg = MessageFormat
				.format("Characteristic {0} has no or multiple value assigned. "
								+ "Thus the variant value categories (supercategories) for article {1}  cannot be determined.",
						characterName, articleID);
		LOGGER.warn(errorMsg);
		throw new SaparticleRuntimeException(errorMsg);
	}

	/**
	 * A range needs exactly one from value and exactly one to value. articleUtils combines them
	 * with the dependency code into a single key part.
	 */
	private String getKeyForDatatypeNumericRange(final String characterName, final String articleID,
			final CanonicalVariantArticleAttributeValueSales variantArticleAttributeValues) {
		final String dependencyCode = variantArticleAttributeValues.getDependencyCode();

		final Collection<String> articleAttributeFromValues = variantArticleAttributeValues.getAttributeFloatValuesFrom();
		final Collection<String> articleAttributeToValues = variantArticleAttributeValues.getAttributeFloatValuesTo();

		checkAttributeValues(characterName, articleID, articleAttributeFromValues);
		// get() cannot fail here, because checkAttributeValues has just ensured that the
		// collection holds exactly one element.
		final String articleAttributeFromValue = articleAttributeFromValues.stream().findFirst().get();

		checkAttributeValues(characterName, articleID, articleAttributeToValues);
		final String articleAttributeToValue = articleAttributeToValues.stream().findFirst().get();

		return articleUtils.convertRangeAttributeValueForVariantID(articleAttributeFromValue, articleAttributeToValue, dependencyCode);
	}

	/**
	 * Throws for null or for any size other than one, including an empty collection.
	 */
	private void checkAttributeValues(final String characterName, final String articleID,
			final Collection<String> articleAttributeValues) {
		if (articleAttributeValues == null || articleAttributeValues.size() != 1) {
			final String errorMsg = MessageFormat
					.format("Characteristic {0} has multiple value assigned. "
									+ "Thus the variant value categories (supercategories) for article {1}  cannot be determined.",
							characterName, articleID);
			LOGGER.warn(errorMsg);
			throw new SaparticleRuntimeException(errorMsg);
		}
	}

	/**
	 * The char values, the float-from values and the dependency code all go to articleUtils. The
	 * conversion must yield exactly one value.
	 */
	private String getKeyForDataTypeNumeric(final String characterName, final String articleID,
			final CanonicalVariantArticleAttributeValueSales variantArticleAttributeValues) {
		final String dependencyCode = variantArticleAttributeValues.getDependencyCode();
		final Collection<String> numCharValues = variantArticleAttributeValues.getAttributeCharValues();
		final Collection<String> numFloatValues = variantArticleAttributeValues.getAttributeFloatValuesFrom();
		final Collection<String> variantValues =
				articleUtils.convertNumericAttributeValuesForVariantID(numCharValues, numFloatValues, characterName,
						dependencyCode);

		if (variantValues != null && variantValues.size() == 1) {
			return variantValues.stream().findFirst().get();
		} else {
			// The message reports how many values the conversion yielded, with null counted as 0.
			// Example: two results give 2.
			final int size = variantValues == null ? 0 : variantValues.size();
			final String errorMsg = MessageFormat
					.format("{0} numeric values for characteristic {1} was determined. "
							+ "Thus the variant value categories (supercategories) for article {2} cannot be assigned.", size, characterName,
							articleID);
			LOGGER.warn(errorMsg);
			throw new SaparticleRuntimeException(errorMsg);
		}
	}

	/**
	 * @deprecated
	 */
	@Deprecated
	@SuppressWarnings("all")
	public void setCanonicalAttributeUtils(final CanonicalAttributeUtils canonicalAttributeUtils) {
	}

	/**
	 * Helper that turns numeric and range values into key parts. It is used only for those two
	 * datatypes.
	 */
	@Required
	public void setArticleUtils(final ArticleUtils articleUtils) {
		this.articleUtils = articleUtils;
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

	/**
	 * Catalog ID placed after the first colon of each key that createVariantValueKey builds.
	 */
	@Required
	public void setClassificationCatalog(final String classificationCatalog) {
		this.classificationCatalog = classificationCatalog;
	}

	@Required
	public void setClassificationCatalogVersion(final String classificationCatalogVersion) {
		this.classificationCatalogVersion = classificationCatalogVersion;
	}
}
