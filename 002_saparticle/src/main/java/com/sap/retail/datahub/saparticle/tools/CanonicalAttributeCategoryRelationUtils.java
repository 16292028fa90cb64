package com.sap.retail.datahub.saparticle.tools;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.DataHubFeedService;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.exception.InconsistentDataException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Provides basic utility functions for the ClassificationService raw items.
 */
public class CanonicalAttributeCategoryRelationUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticleUtils.class.getName());

	private String poolName = "GLOBAL";

	private CanonicalItemService canonicalItemService;

	private DataHubFeedService feedService;

	private DataHubPool dataHubPool;


	/**
	 * Finds all attributes which are variant relevant based on categoryType, categoryID and given attibuteIDs.
	 * 
	 * @param variantAttributesByCategory
	 * @return List that contains all variant attributes of the category as CanonicalItems.
	 * @throws InconsistentDataException if the relation of an attribute to the category cannot be found
	 */
	public List<CanonicalItem> findVariantRelevantAttributes(CanonicalItem variantAttributesByCategory) throws InconsistentDataException{
		// The type and ID come from the variant-attributes item, so every relation lookup uses the
		// same category keys.
		String categoryType = (String) variantAttributesByCategory.getField("categoryType");
		String categoryID = (String) variantAttributesByCategory.getField("categoryID");
		Collection<String> attributeIDs = (Collection<String>) variantAttributesByCategory.getField("attributeIDs");

		List<CanonicalItem> result = new ArrayList<CanonicalItem>(attributeIDs.size());

		for (String attributeID : attributeIDs) {
			Map<String, String> keyMap = new HashMap<String, String>(3);
			keyMap.put("categoryType", categoryType);
			keyMap.put("categoryID", categoryID);
			keyMap.put("attributeID", attributeID);

			// The relation is identified only by the combination of category type, category ID and
			// attribute ID.
			CanonicalItem canonicalAttributeCategoryRelation = canonicalItemService.findLatestValidItem("CanonicalAttributeCategoryRelation", keyMap, getPool());

			if(canonicalAttributeCategoryRelation == null) {
				LOGGER.error("Attribute {} of category {} could not be found!", attributeID, categoryID);
				// One missing relation aborts the whole lookup. Relations found earlier are not
				// returned.
				throw new InconsistentDataException("CanonicalAttributeCategoryRelation for category id " + categoryID + " and attribute " + attributeID + " not found!");
			} else {
				final String relevance = (String) canonicalAttributeCategoryRelation.getField("relevance");
				// relevance "2" marks a variant relevant attribute
				if(SaparticleConstants.RELEVANT_FOR_VARIANT_INDICATOR.equals(relevance)) {
					result.add(canonicalAttributeCategoryRelation);
				} else {
					LOGGER.error("Attribute {} of category {} is not variant relevant but part of CanonicalVariantAttributes!", attributeID, categoryID);
				}
			}
		}
		return result;
	}


	/**
	 * Returns the pool of feed. Searching for the pool only when it has not been found yet.
	 * 
	 * @return the pool that contains the feed.
	 */
	private DataHubPool getPool(){
		// The pool is cached after the first successful lookup. A null pool is looked up again on
		// the next call.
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

}
