/*
 * Lists the target item type names as compile-time string constants; apart from EMPTY_TARGET_TYPE,
 * each begins with "Target". Article component removals have their own type beside
 * ARTICLE_COMPONENT, mirroring the canonical remove type.
 */
package com.sap.retail.datahub.saparticle.constants;

public class SaparticleTargetItemTypes {

	public static final String EMPTY_TARGET_TYPE = "";

	public static final String ARTICLE = "TargetArticle";
	public static final String ARTICLE_CLASSIFYING_ATTR_VALUES = "TargetArticleClassifyingAttributeValues";
	public static final String ARTICLE_SALES = "TargetArticleSales";
	public static final String ARTICLE_VARIANT_CATEGORY = "TargetArticleVariantCategory";
	public static final String ARTICLE_VARIANT_VALUE_CATEGORY = "TargetArticleVariantValueCategory";
	public static final String VARIANT_ARTICLE_CLASS_ATTR_VALUES = "TargetVariantArticleClassifyingAttributeValues";
	public static final String VARIANT_ARTICLE = "TargetVariantArticle";
	public static final String VARIANT_ARTICLE_SALES = "TargetVariantArticleSales";
	public static final String ARTICLE_COMPONENT = "TargetArticleComponent";
	public static final String ARTICLE_COMPONENT_REMOVE = "TargetArticleComponentRemove";

}
