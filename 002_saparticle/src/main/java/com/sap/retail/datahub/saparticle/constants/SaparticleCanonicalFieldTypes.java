/*
 * Holds the field-name strings used as keys for canonical item attributes, grouped loosely by what
 * they describe: articles, attributes, categories, characteristics and sales areas. Each value is
 * a compile-time constant, so other classes that read one get the literal copied in when they are
 * compiled, and they must be recompiled when a value here changes. Several constants share one
 * string, so they select the same field even though their names differ.
 */
package com.sap.retail.datahub.saparticle.constants;

public class SaparticleCanonicalFieldTypes {
	
	public static final String ARTICLE_CATEGORY = "category";
	public static final String ARTICLE_CHARACTERISTIC_PROFILE = "characteristicProfile";
	/**
	 * "values" is also the value of ATTR_VALUES and CHARACTERISTIC_VALUES, and "name" on the next
	 * line matches ARTICLE_NAME and CHARACTERISTIC_VALUE_NAME; editing one of these constants
	 * splits it from the others rather than changing them together.
	 */
	public static final String ARTICLE_CLASSIFYING_ATTR_VALUES = "values";
	public static final String ARTICLE_CLASSIFYING_ATTR_VALUES_NAME = "name";
	public static final String ARTICLE_CLASS_ATTR_FLOAT_VALUES_FROM = "valuesFloatFrom";
	public static final String ARTICLE_CLASS_ATTR_FLOAT_VALUES_TO = "valuesFloatTo";
	public static final String ARTICLE_CLASS_ATTR_DEPENDENCY_CODE = "dependencyCode";
	public static final String ARTICLE_ID = "articleID";
	public static final String ARTICLE_NAME = "name";
	public static final String ARTICLE_GROUP = "articleGroup";
	public static final String ARTICLE_UNIT = "unit";
	public static final String ARTICLE_UNIT_EAN = "EAN";
	public static final String STRUCTURED_ARTICLE_ID = "structuredArticle";
	public static final String COMPONENT_ARTICLE_ID = "component";
	public static final String ATTR_CATEGORY_ID = "categoryID";
	/**
	 * Both this and ATTR_CATEGORY_TYPE resolve to "categoryType", so a lookup with either name
	 * reads the same field.
	 */
	public static final String ATTR_CATEGORY_REL_CAT_TYPE = "categoryType";
	public static final String ATTR_CATEGORY_REL_POS_NUMBER = "positionNumber";
	public static final String ATTR_CATEGORY_TYPE = "categoryType";
	public static final String ATTR_CATEGORY_PARENT = "categoryParent";
	public static final String ATTR_CATEGORY_MERCHANDISE_TYPE = "merchandiseType";
	public static final String ATTR_ID = "attributeID";
	public static final String ATTR_IDS = "attributeIDs";
	public static final String ATTR_NAME = "attributeName";
	/**
	 * Defined by reference, so ATTR_UNIT always equals ARTICLE_UNIT ("unit") and follows any
	 * change to it.
	 */
	public static final String ATTR_UNIT = ARTICLE_UNIT;
	public static final String ATTR_SUBCATEGORIES = "subcategories";
	public static final String ATTR_SUPERCATEGORIES = "supercategories";
	public static final String ATTR_TYPE = "attributeType";
	public static final String ATTR_VALUE_ID = "attributeValueID";
	public static final String ATTR_VALUE_IDS = "attributeValueIDs";
	public static final String ATTR_NUM_VALUE_FROM_IDS = "attributeNumValueIDsFrom";
	public static final String ATTR_RANGE_CODES = "attributeRangeCodes";
	public static final String ATTR_NUM_RANGE_VALUE_IDS = "attributeNumRangeValueIDs";
	public static final String ATTR_RANGES_ALLOWED = "rangesAllowed";
	public static final String ATTR_VALUE_NAME = "attributeValueName";
	public static final String ATTR_NUM_VALUE = "attributeNumValue";
	public static final String ATTR_VALUES = "values";
	public static final String ATTR_DEPENDENCY_CODE = "dependencyCode";
	public static final String ATTR_TO_VALUE = "toValue";
	public static final String ATTR_FROM_VALUE = "fromValue";
	/**
	 * Same string as SEQUENCE below; either constant selects the same field.
	 */
	public static final String ATTR_SEQUENCE = "sequence";
	public static final String SEQUENCE = "sequence";
	public static final String BASE_ARTICLE_ID = "baseArticleID";
	public static final String CATALOG_VERSION = "catalogVersion";
	public static final String CATALOG_TAX_COUNTRY = "country";
	public static final String CHARACTERISTIC_VALUE_NAME = "name";
	public static final String CHARACTERISTIC_VALUES = "values";
	/**
	 * These three repeat the strings of the ARTICLE_CLASS_ATTR_* float and dependency constants,
	 * so characteristic and classifying-attribute payloads use identical field names.
	 */
	public static final String CHARACTERISTIC_VALUES_FLOAT_FROM = "valuesFloatFrom";
	public static final String CHARACTERISTIC_VALUES_FLOAT_TO = "valuesFloatTo";
	public static final String CHARACTERISTIC_DEPENDENCY_CODE = "dependencyCode";
	public static final String DISTRIBUTION_CHANNEL = "distributionChannel";
	public static final String SALES_ORGANIZATION = "salesOrganization";
	public static final String VARIANT_RELEVANCE_INDICATOR = "relevance";
	public static final String DISCOUNTABLE = "discountable";
}
