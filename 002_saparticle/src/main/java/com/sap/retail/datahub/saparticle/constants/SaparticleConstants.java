/*
 * Collects shared literals: code values, a default pool name and page size, data type tags, and a
 * placeholder expression value.
 */
package com.sap.retail.datahub.saparticle.constants;

import org.springframework.expression.TypedValue;

public class SaparticleConstants {
	
	public static final String MERCHANDISE_CLASS_TYPE = "026";
	public static final String RELEVANT_FOR_VARIANT_INDICATOR = "2";
	public static final String DEFAULT_DATAHUB_POOL = "GLOBAL";
	public static final int DEFAULT_PAGE_SIZE = 10000;
	public static final String CHRMAS_DATATYPE_CHAR = "CHAR";
	public static final String CHRMAS_DATATYPE_NUM = "NUM";
	public static final String ARTICLE_TYPE_GENERIC_ARTICLE = "01";
	public static final String ARTICLE_TYPE_SINGLE_ARTICLE = "00";
	public static final String ABAP_BOOLEAN_TRUE = "X";
	/**
	 * Unlike the strings above, this is one shared TypedValue instance wrapping null rather than a
	 * compile-time constant.
	 */
	public static final TypedValue IGNORE = new TypedValue(null);
}
