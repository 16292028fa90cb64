package com.sap.retail.datahub.saparticle.tools;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.DataHubFeedService;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.exception.InconsistentDataException;
import com.sap.retail.datahub.saparticle.exception.NotSupportedValueRangeException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Provides basic utility functions for ArticleService raw ITEM
 */
public class ArticleUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticleUtils.class.getName());

	/**
	 * This is only a default. The required setter is expected to replace it before the first
	 * lookup.
	 */
	private String poolName = "GLOBAL";

	private CanonicalItemService canonicalItemService;

	private DataHubFeedService feedService;

	private DataHubPool dataHubPool;

	private CanonicalAttributeCategoryRelationUtils canAttrCatRelUtils;

	private CanonicalAttributeUtils canonicalAttributeUtils;

	private NumericAttributeFormatConverter numericAttributeFormatConverter;

	/**
	 * Returns true if the profile contains only supported data types.
	 */
	public boolean checkProfileAllowed(String profileID){
		List<CanonicalItem> variantRelevantRelations = getVariantRelevantAttributeNames(profileID);
		// An empty relation list passes this check. That happens when the category or one of its
		// relations is missing, so such profiles count as allowed. A missing CanonicalAttribute
		// propagates as CanonicalItemNotAvailableException.
		if (! containsOnlyAllowedDataTypes(variantRelevantRelations)) return false;
		return true;
	}

	/**
	 * Returns list of canonical attributes which are variant relevant for given profile.
	 */
	public List<CanonicalItem> getVariantAttributes(String profileID) throws InconsistentDataException{
		List<CanonicalItem> variantAttributes = new ArrayList<CanonicalItem>();
		List<CanonicalItem> variantRelevantRelations = getVariantRelevantAttributeNames(profileID);
		// Unlike checkProfileAllowed, an empty result is rejected here. A category without
		// variant-relevant attributes therefore fails with InconsistentDataException.
		if (variantRelevantRelations != null && ! variantRelevantRelations.isEmpty()){
			CanonicalItem canonicalAttribute;
			boolean checkDataTypeAllowed;
			String attributeID;
			for (CanonicalItem variantRelevantRelation : variantRelevantRelations){
				attributeID = (String) variantRelevantRelation.getField("attributeID");
				canonicalAttribute = canonicalAttributeUtils.getCanonicalAttribute(attributeID);
				// getCanonicalAttribute throws if the attribute is missing. The first unsupported
				// data type aborts the whole call, so no partial list is returned.
				checkDataTypeAllowed = canonicalAttributeUtils.checkDataTypeAllowed(canonicalAttribute);
				if (! checkDataTypeAllowed) throw new InconsistentDataException("Category " + profileID + " contains variant attribute " + attributeID + " which has a not supported data type");
				variantAttributes.add(canonicalAttribute);
			}
		} else {
			throw new InconsistentDataException("No variant attributes for category " + profileID + " found!"); 
		}

		return variantAttributes;
	}

	/**
	 * Converts all articleAttributeValues for the given attributeName to a String value format which can be handled from SAP Commerce Cloud.
	 * 
	 * @param articleAttributeValues
	 * @param articleAttributeFloatValues
	 * @param attributeName
	 * @param dependencyCode
	 * @return the converted values
	 */
	public List<String> convertNumericAttributeValues(Collection<String> articleAttributeValues, Collection<String> articleAttributeFloatValues, String attributeName, String dependencyCode){
		List<String> convertedAttributeValues = new ArrayList<>();

		// A non-null dependency code selects the float values, which are trimmed and converted
		// without localization. Otherwise the plain values are converted and also checked for
		// unsupported ranges.
		if (dependencyCode != null){
			convertedAttributeValues = convertNumericAttributeFloatValues(articleAttributeFloatValues, attributeName);
		} else {
			convertedAttributeValues = convertNumericAttributeValues(articleAttributeValues, attributeName);
		}
		return convertedAttributeValues;
	}

	/**
	 * Converts all articleAttributeValues for the given attributeName to a String value format which can be handled from SAP Commerce Cloud for generating the cannonical variant value ids.
	 * 
	 * @param articleAttributeValues
	 * @param articleAttributeFloatValues
	 * @param attributeName
	 * @param dependencyCode
	 * @return the converted values
	 */
	public Collection<String> convertNumericAttributeValuesForVariantID(Collection<String> articleAttributeValues, Collection<String> articleAttributeFloatValues, String attributeName, String dependencyCode){
		List<String> convertedAttributeValues = new ArrayList<>();

		if (dependencyCode != null){
			convertedAttributeValues = convertNumericAttributeFloatValuesForVariantID(articleAttributeFloatValues, attributeName);
		} else {
			convertedAttributeValues = convertNumericAttributeValuesForVariantID(articleAttributeValues, attributeName);
		}
		return convertedAttributeValues;
	}


	/**
	 * Converts given range values for the given dependencyCode to a String value format which can be handled from SAP Commerce Cloud for generating the cannonical variant value id.
	 * 
	 * @param articleAttributeFromValue
	 * @param articleAttributeToValue
	 * @param dependencyCode
	 * @return the converted range value or null if it could not be converted
	 */
	public String convertRangeAttributeValueForVariantID(String articleAttributeFromValue, String articleAttributeToValue, String dependencyCode){
		String convertedAttributeValue = null;

		//TODO what about dependencyCode == null, does this hold if attribute is deleted?
		try {
			// A ParseException is only logged, and null is returned. Callers must handle null.
			convertedAttributeValue =  numericAttributeFormatConverter.convertNumberRangeForVariantValueID(articleAttributeFromValue, articleAttributeToValue, dependencyCode);
		} catch (ParseException e) {
			String msg = "Error while converting numeric range with from value {}, to value  {} and  dependency code for attribute {}: {}";
			LOGGER.error(msg, articleAttributeFromValue, articleAttributeToValue, dependencyCode, e.getLocalizedMessage());
		}

		return convertedAttributeValue;
	}

	/**
	 * Checks if given article has a corresponding entry for CanonicalArticleSales.
	 * 
	 * @param articleID
	 * @param salesOrg
	 * @param distChannel
	 * @return true if a corresponding entry in CanonicalArticleSales is available.
	 */
	public boolean articleExistsInSalesArea(String articleID, String salesOrg, String distChannel){
		Map<String, String> keys = new HashMap<>();
		keys.put("articleID", articleID);
		keys.put("distributionChannel", distChannel);
		keys.put("salesOrganization", salesOrg);
		// The item is found only when all three keys match one CanonicalArticleSales entry in the
		// pool.
		CanonicalItem canonicalArticleSales = canonicalItemService.findLatestValidItem("CanonicalArticleSales", keys, getPool());
		boolean articleExists = (canonicalArticleSales != null);
		LOGGER.debug("Check if article {} exist for sales area {}/{}: {}", articleID, salesOrg, distChannel, articleExists);
		return articleExists;
	}

	/**
	 * Checks if given article has a corresponding entry for CanonicalArticle.
	 * 
	 * @param articleID
	 * @return true if a corresponding entry in CanonicalArticle is available.
	 */
	public boolean articleExistsInCanonicalArticle(String articleID){
		Map<String, String> keys = new HashMap<>();
		keys.put("articleID", articleID);
		CanonicalItem canonicalArticle = canonicalItemService.findLatestValidItem("CanonicalArticle", keys, getPool());
		boolean articleExists = (canonicalArticle != null);
		LOGGER.debug("Check if entry for article {} exist in CanonicalArticle: {}", articleID, articleExists);
		return articleExists;
	}

	/**
	 * 
	 * @param articleAttributeFloatValues
	 * @param attributeName
	 * @return float value converted to hybris format
	 */
	private List<String> convertNumericAttributeFloatValuesForVariantID(Collection<String> articleAttributeFloatValues, String attributeName) {
		List<String> convertedAttributeValues = new ArrayList<>();
		// Values that fail to parse are logged and dropped, so the result can be shorter than the
		// input. For example, 3 inputs with 1 failure give 2 outputs. Empty input gives an empty
		// list.
		for (String value : articleAttributeFloatValues){
			try {
				convertedAttributeValues.add(numericAttributeFormatConverter.convertNonLocalizedNumberForVariantValueID(value.trim()));
			} catch (ParseException e) {
				String msg = "Error while converting numeric value {} for attribute {}: {}";
				LOGGER.error(msg, value, attributeName, e.getLocalizedMessage());
			}
		}
		return convertedAttributeValues;
	}

	/**
	 * 
	 * @param articleAttributeValues
	 * @param attributeName
	 * @return float value converted to hybris format
	 */
	private List<String> convertNumericAttributeValuesForVariantID(Collection<String> articleAttributeValues, String attributeName) {
		List<String> convertedAttributeValues = new ArrayList<>();
		for (String value : articleAttributeValues){
			try {
				// Values rejected as unsupported ranges are dropped the same way as parse
				// failures. No error reaches the caller.
				convertedAttributeValues.add(numericAttributeFormatConverter.convertNumericValueFromArticleForVariantID(value));
			} catch (ParseException e) {
				String msg = "Error while converting numeric value {} for attribute {}: {}";
				LOGGER.error(msg, value, attributeName, e.getLocalizedMessage());
			} catch (NotSupportedValueRangeException e){
				LOGGER.error("Numeric value range for characteristics is not supported for attribute {}.", attributeName);
			}
		}
		return convertedAttributeValues;
	}

	/**
	 * 
	 * @param articleAttributeFloatValues
	 * @param attributeName
	 * @return float value converted to hybris format
	 */
	private List<String> convertNumericAttributeFloatValues(Collection<String> articleAttributeFloatValues, String attributeName) {
		List<String> convertedAttributeValues = new ArrayList<>();
		for (String value : articleAttributeFloatValues){
			try {
				// Same as the variant-ID path, but uses the non-variant conversion. Failed values
				// are skipped, and the surviving values keep their order.
				convertedAttributeValues.add(numericAttributeFormatConverter.convertNonLocalizedNumber(value.trim()));
			} catch (ParseException e) {
				String msg = "Error while converting numeric value {} for attribute {}: {}";
				LOGGER.error(msg, value, attributeName, e.getLocalizedMessage());
			}
		}
		return convertedAttributeValues;
	}

	/**
	 * 
	 * @param articleAttributeValues
	 * @param attributeName
	 * @return float value converted to hybris format
	 */
	private List<String> convertNumericAttributeValues(Collection<String> articleAttributeValues, String attributeName) {
		List<String> convertedAttributeValues = new ArrayList<>();
		for (String value : articleAttributeValues){
			try {
				convertedAttributeValues.add(numericAttributeFormatConverter.convertNumericValueFromArticle(value));
			} catch (ParseException e) {
				String msg = "Error while converting numeric value {} for attribute {}: {}";
				LOGGER.error(msg, value, attributeName, e.getLocalizedMessage());
			} catch (NotSupportedValueRangeException e){
				LOGGER.error("Numeric value range for characteristics is not supported for attribute {}.", attributeName);
			}
		}
		return convertedAttributeValues;
	}

	/**
	 * 
	 * @param variantRelevantRelations
	 * @return true if all attributes in the given list have a supported data type.
	 */
	private boolean containsOnlyAllowedDataTypes(List<CanonicalItem> variantRelevantRelations) {
		String attributeID;
		boolean isAllowed = true;
		// Stops at the first unsupported attribute. An empty list leaves isAllowed true.
		for (CanonicalItem variantRelevantRelation : variantRelevantRelations){
			// checks if data type is altright +NUMERIC/CHARACTERISTIC
			attributeID = (String) variantRelevantRelation.getField("attributeID");
			// Loads the attribute again by ID. If it is missing, the unchecked exception escapes
			// this loop.
			boolean checkDataTypeAllowed = canonicalAttributeUtils.checkDataTypeAllowed(attributeID);
			if (! checkDataTypeAllowed) {
				LOGGER.warn("Data type for attribute {} is not supported for variant relevant characteristics.", attributeID);
				isAllowed = false;
				break;
			}
		}
		return isAllowed;
	}

	/**
	 * 
	 * @param categoryID
	 * @return list of attribute IDs which are variant releveant
	 */
	private List<CanonicalItem> getVariantRelevantAttributeNames(String categoryID){
		List<CanonicalItem> variantRelevantAttributes = new ArrayList<>();
		// get variant attributes of this profile
		// checkout all attributes if they are variant relevant
		Map<String, String> keys = new HashMap<>();
		// The lookup is fixed to this category type, which the warning below logs too.
		keys.put("categoryType", SaparticleConstants.MERCHANDISE_CLASS_TYPE);
		keys.put("categoryID", categoryID);
		CanonicalItem variantAttributes = canonicalItemService.findLatestValidItem("CanonicalVariantAttributes", keys, getPool());
		if (variantAttributes != null){
			try {
				// If any single relation is missing, the exception discards everything found so
				// far. The whole category then yields an empty list.
				variantRelevantAttributes = canAttrCatRelUtils.findVariantRelevantAttributes(variantAttributes);
			} catch (InconsistentDataException e) {
				LOGGER.error("Not all attributes of category {} could be found!", categoryID);
			}
		} else {
			LOGGER.warn("Cannot find category with categoryType={} and categoryID={} ", SaparticleConstants.MERCHANDISE_CLASS_TYPE, categoryID);
		}
		return variantRelevantAttributes;
	}

	/**
	 * Returns the pool of feed. Searching for the pool only when it has not been found yet.
	 * 
	 * @return the pool that contains the feed.
	 */
	private DataHubPool getPool(){
		// The pool is resolved once and then reused, so a later setPoolName has no effect. A null
		// result is not cached, which means the lookup is retried on the next call.
		if (dataHubPool == null) dataHubPool = feedService.findPoolByName(poolName);
		return dataHubPool;
	}

	@Required
	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	@Required
	public void setCanonicalItemService(CanonicalItemService canonicalItemService) {
		this.canonicalItemService = canonicalItemService;
	}

	@Required
	public void setFeedService(DataHubFeedService feedService) {
		this.feedService = feedService;
	}

	@Required
	public void setCanAttrCatRelUtils(CanonicalAttributeCategoryRelationUtils canAttrCatRelUtils) {
		this.canAttrCatRelUtils = canAttrCatRelUtils;
	}

	@Required
	public void setCanonicalAttributeUtils(CanonicalAttributeUtils canonicalAttributeUtils) {
		this.canonicalAttributeUtils = canonicalAttributeUtils;
	}

	@Required
	public void setNumericAttributeFormatConverter(NumericAttributeFormatConverter numericAttributeFormatConverter) {
		this.numericAttributeFormatConverter = numericAttributeFormatConverter;
	}

}
