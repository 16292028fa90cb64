/*
 * Lists the canonical item type names, each a "Canonical"-prefixed string, so that other code can
 * refer to them by constant instead of by literal. Values are compile-time constants, so matching
 * is on exact, case-sensitive text, and changing a name requires recompiling the classes that use
 * it.
 */
package com.sap.retail.datahub.saparticle.constants;

public class SaparticleCanonicalItemTypes {
	
	// canonical payload types
	public static final String ARTICLE = "CanonicalArticle";
	public static final String ARTICLE_SALES = "CanonicalArticleSales";
	public static final String ARTICLE_UNIT = "CanonicalArticleUnit";
	public static final String ARTICLE_CLASSIFYING_ATTR_VALUE_SALES = "CanonicalArticleClassifyingAttributeValueSales";
	public static final String ATTRIBUTE = "CanonicalAttribute";
	public static final String ATTRIBUTE_CATEGORY_REL = "CanonicalAttributeCategoryRelation";
	public static final String ATTRIBUTE_VALUE = "CanonicalAttributeValue";
	public static final String ATTRIBUTE_NUM_VALUE = "CanonicalAttributeNumValue";
	public static final String ATTRIBUTE_NUM_RANGE_VALUE = "CanonicalAttributeNumRangeValue";
	public static final String ATTRIBUTE_VALUES = "CanonicalAttributeValues";
	public static final String CATEGORY = "CanonicalCategory";
	public static final String PRODUCT_SALESAREA_CATALOG_MAPPING = "CanonicalProductSalesAreaToCatalogMapping";
	public static final String VARIANT_ARTICLE = "CanonicalVariantArticle";
	public static final String VARIANT_ARTICLE_ATTR_VALUE_SALES = "CanonicalVariantArticleAttributeValueSales";
	public static final String VARIANT_ATTRIBUTES = "CanonicalVariantAttributes";
	public static final String ARTICLE_COMPONENT = "CanonicalArticleComponent";
	public static final String HYBRIS_UNIT = "CanonicalHybrisUnit";
	public static final String ARTICLE_TAX_CLASSIFICATION = "CanonicalArticleTaxClassification";
	/**
	 * The value ends in "POS" while the constant is named ARTICLE_POS_DATA, so search by the value
	 * when tracing its use.
	 */
	public static final String ARTICLE_POS_DATA = "CanonicalArticlePOS"; 
	/**
	 * Component removals get their own canonical type, distinct from ARTICLE_COMPONENT, and
	 * SaparticleTargetItemTypes has a matching TargetArticleComponentRemove.
	 */
	public static final String ARTICLE_COMPONENT_REMOVE = "CanonicalArticleComponentRemove";
}
