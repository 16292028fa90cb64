package com.sap.retail.datahub.saparticle.tools;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.DataHubFeedService;
import com.sap.retail.datahub.saparticle.exception.CanonicalItemNotAvailableException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class CanonicalAttributeUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(CanonicalAttributeUtils.class.getName());


	private String poolName = "GLOBAL";

	private CanonicalItemService canonicalItemService;

	private DataHubFeedService feedService;


	/**
	 * 
	 * @param attributeID
	 * @return 	returns boolean if attribute data type is allowed for variant relevant characteristics
	 * 			returns true if attribute type is "char" or "numeric"
	 */
	public boolean checkDataTypeAllowed(String attributeID){
		CanonicalItem canonicalAttribute = getCanonicalAttribute(attributeID);
		return checkDataTypeAllowed(canonicalAttribute);
	}

	/**
	 * 
	 * @param attributeID
	 * @return canonical item
	 * @throws CanonicalItemNotAvailableException if entry does not exist.
	 */
	public CanonicalItem getCanonicalAttribute(String attributeID){
		// The pool is resolved on every call and is not cached, unlike the other utilities.
		DataHubPool poolGlobal = feedService.findPoolByName(poolName);
		Map<String, String> keys = new HashMap<>();
		keys.put("attributeID", attributeID);
		CanonicalItem canonicalAttribute = canonicalItemService.findLatestValidItem("CanonicalAttribute", keys, poolGlobal);
		// A missing attribute is logged and then thrown as an undeclared exception. It propagates
		// through both String overloads.
		if (canonicalAttribute == null){
			LOGGER.warn("CanonicalAttribute with keys {} does not exist in pool {} ! Cannot check data type! Please ensure the classification " + 
					"has been replicated before (transaction WGSE).", keys, poolName);
			throw new CanonicalItemNotAvailableException("CanonicalAttribute does not exist in pool! Cannot check data type! Please ensure the classification has been replicated before (transaction WGSE).");
		}
		return canonicalAttribute;
	}

	/**
	 * 
	 * @param canonicalAttribute
	 * @return 	returns boolean if attribute data type is allowed for variant relevant characteristics
	 * 			returns true if attribute type is "char" or "numeric"
	 */
	public boolean checkDataTypeAllowed(CanonicalItem canonicalAttribute){
		boolean isAllowed = false;
		String dataType = (String) canonicalAttribute.getField("attributeType");
		// The match is exact and case-sensitive on "CHAR" or "NUM". A null type returns false.
		if (dataType != null && (dataType.equals("CHAR") || dataType.equals("NUM"))) isAllowed = true;
		return isAllowed;
	}

	/**
	 * 
	 * @param canonicalAttribute
	 * @return returns true if data type is numeric.
	 */
	public boolean isDataTypeNumeric(CanonicalItem canonicalAttribute){
		boolean isNumeric = false;
		String dataType = (String) canonicalAttribute.getField("attributeType");
		// Requires attributeType to be set, because the comparison is called on the field value
		// itself.
		if (dataType.equals("NUM")) isNumeric = true;
		return isNumeric;
	}
	
	
	/**
	 * 
	 * @param canonicalAttribute
	 * @return if ranges for values are allowed.
	 */
	public boolean rangesAllowed(CanonicalItem canonicalAttribute){
		boolean rangesAllowed = false;
		String rangesAllowedFlag = (String) canonicalAttribute.getField("rangesAllowed");
		if ("X".equals(rangesAllowedFlag)) rangesAllowed = true;
		return rangesAllowed;
	}

	/**
	 * 
	 * @param attributeID
	 * @return returns true if data type is numeric.
	 * @throws CanonicalItemNotAvailableException canonicalItemException
	 */
	public boolean isDataTypeNumeric(String attributeID){
		// Throws CanonicalItemNotAvailableException when no CanonicalAttribute exists for the ID.
		CanonicalItem canonicalAttribute = getCanonicalAttribute(attributeID);
		return isDataTypeNumeric(canonicalAttribute);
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
