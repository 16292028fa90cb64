/*
 * Looks up the product type configured for an SAP article type; a null type or one with no map
 * entry yields null.
 */
package com.sap.retail.datahub.saparticle.tools;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

public class ArticleTypeSapToProductTypeMapper {

	protected Map<String, String> sapArticleTypeToProductTypeMap = new HashMap<>();

	@Required
	public void setSapArticleTypeToProductTypeMap(Map<String, String> sapArticleTypeToProductTypeMap) {
		// The injected map replaces the empty default outright, so lookups see only its entries.
		this.sapArticleTypeToProductTypeMap = sapArticleTypeToProductTypeMap;
	}

	public String getProductType(String sapArticleType){
		if (sapArticleType == null) return null;
		return this.sapArticleTypeToProductTypeMap.get(sapArticleType);
	}
}
