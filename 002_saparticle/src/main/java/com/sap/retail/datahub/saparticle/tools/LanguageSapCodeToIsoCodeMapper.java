/*
 * Maps an SAP language code to an ISO code through an injected map; null or unmapped codes yield
 * null.
 */
package com.sap.retail.datahub.saparticle.tools;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

public class LanguageSapCodeToIsoCodeMapper {

	protected Map<String, String> sapCodeToIsoCodeMap = new HashMap<>();

	@Required
	public void setSapCodeToIsoCodeMap(Map<String, String> sapCodeToIsoCodeMap) {
		this.sapCodeToIsoCodeMap = sapCodeToIsoCodeMap;
	}

	public String getIsoLanguageCode(String sapLanguageCode){
		// Returning early keeps null keys away from the map, which some Map implementations
		// reject.
		if (sapLanguageCode == null) return null;
		return this.sapCodeToIsoCodeMap.get(sapLanguageCode);
	}
}
