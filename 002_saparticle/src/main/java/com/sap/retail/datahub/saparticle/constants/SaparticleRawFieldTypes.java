/*
 * Builds the raw field keys by string concatenation, each a segment path whose parts are joined by
 * hyphens and that ends in a field name. The private segment constants are only building blocks,
 * while the public ones are full keys. For example, AUSPRT_CHAR_NAME evaluates to
 * "E1BPE1AUSPRT-CHAR_NAME".
 */
package com.sap.retail.datahub.saparticle.constants;

public class SaparticleRawFieldTypes {

	public static final String PREFIX = "E1BPE1";
	private static final String INFIX = "-E1RT";
	public static final String SUFFIX = "RT-";

	private static final String AUSPRT = PREFIX+"AUSPRT";
	public static final String AUSPRT_CHAR_NAME = AUSPRT + "-CHAR_NAME";
	public static final String AUSPRT_CHAR_VAL_DEP_CODE = AUSPRT
			+ "-CHAR_VAL_DEPENDENCY_CODE";
	public static final String AUSPRT_CHAR_VALUE = AUSPRT
			+ "-CHAR_VALUE";
	public static final String AUSPRT_CHAR_VALUE_FLOAT_FROM = AUSPRT
			+ "-CHAR_VAL_FLOAT_FROM";
	public static final String AUSPRT_CHAR_VALUE_FLOAT_TO = AUSPRT
			+ "-CHAR_VAL_FLOAT_TO";
	public static final String AUSPRT_MATERIAL = AUSPRT
			+ "-MATERIAL";

	/**
	 * The CABNM keys do not start with PREFIX, so they begin with "E1CABNM" directly; for example,
	 * CABNM_ATNAM is "E1CABNM-ATNAM".
	 */
	private static final String CABNM = "E1CABNM";
	public static final String CABNM_ATNAM = CABNM + "-ATNAM";
	public static final String CABNM_ATINT = CABNM + "-ATINT";
	public static final String CABNM_ATFOR = CABNM + "-ATFOR";

	private static final String CABNM_CAWNM = CABNM + "-E1CAWNM";
	public static final String CABNM_CAWNM_ATWRT = CABNM_CAWNM + "-ATWRT";
	public static final String CABNM_CAWNM_ATZHL = CABNM_CAWNM + "-ATZHL";

	/**
	 * Nesting continues by appending each child segment, giving CABNM_CAWNM_CAWTM_ATWTB =
	 * "E1CABNM-E1CAWNM-E1CAWTM-ATWTB".
	 */
	private static final String CABNM_CAWNM_CAWTM = CABNM_CAWNM + "-E1CAWTM";
	public static final String CABNM_CAWNM_CAWTM_ATWTB = CABNM_CAWNM_CAWTM + "-ATWTB";

	public static final String CABNM_CAWNM_ATFLV = CABNM_CAWNM + "-ATFLV";
	public static final String CABNM_CAWNM_CAWTM_SPRAS_ISO = CABNM_CAWNM_CAWTM + "-SPRAS_ISO";

	/**
	 * INFIX supplies the hyphen and the "E1RT" start of each nested segment, so this evaluates to
	 * "E1CABNM-E1RTVALUEHEAD-E1RTVALUE", and the ATWRT key below is that string plus "-ATWRT".
	 */
	private static final String CABNM_VALUEHEAD_VALUE = CABNM + INFIX + "VALUEHEAD" + INFIX + "VALUE";
	public static final String CABNM_VALUEHEAD_VALUE_ATWRT = CABNM_VALUEHEAD_VALUE + "-ATWRT";
	public static final String CABNM_VALUEHEAD_VALUE_SRTPO = CABNM_VALUEHEAD_VALUE + "-SRTPO";

	/**
	 * One more INFIX level yields "E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT" as the parent of
	 * the DESCRIPTION and LANGUAGE keys.
	 */
	private static final String CABNM_VALUEHEAD_VALUE_VALTXT = CABNM_VALUEHEAD_VALUE + INFIX + "VALUETXT";
	public static final String CABNM_VALUEHEAD_VALUE_VALTXT_DESC = CABNM_VALUEHEAD_VALUE_VALTXT + "-DESCRIPTION";
	public static final String CABNM_VALUEHEAD_VALUE_VALTXT_LANG = CABNM_VALUEHEAD_VALUE_VALTXT + "-LANGUAGE";

	private static final String MATHEAD = PREFIX+"MATHEAD";
	public static final String MATHEAD_MATERIAL = MATHEAD + "-MATERIAL";
	public static final String MATHEAD_PROFILE = MATHEAD + "-CHAR_PROF";
	public static final String MATHEAD_CATEGORY = MATHEAD + "-MATL_CAT";

	/**
	 * Unlike MATHEAD and AUSPRT, the segment names MLAN, SALES_DATA and POS_DATA are public, so
	 * callers can use the bare segment key as well as its field keys.
	 */
	public static final String MLAN = PREFIX+"MLANRT";
	public static final String MLAN_MATERIAL = MLAN + "-MATERIAL";
	public static final String MLAN_TAXCLASS = MLAN + "-TAXCLASS_1";
	public static final String MLAN_DEPCOUNTRY_ISO = MLAN + "-DEPCOUNTRY_ISO";
	public static final String MLAN_TAX_TYPE_1 = MLAN + "-TAX_TYPE_1";
	public static final String MLAN_TAX_TYPE_2 = MLAN + "-TAX_TYPE_2";

	public static final String SALES_DATA = PREFIX+"MVKERT";
	public static final String SALES_DATA_SALES_ORG = SALES_DATA + "-SALES_ORG";
	public static final String SALES_DATA_DISTR_CHAN = SALES_DATA + "-DISTR_CHAN";

	public static final String POS_DATA = PREFIX+"WLK2RT";
	public static final String POS_DATA_MATERIAL = POS_DATA + "-MATERIAL";
	public static final String POS_DATA_SALES_ORG = POS_DATA + "-SALES_ORG";
	public static final String POS_DATA_DISTR_CHAN = POS_DATA + "-DISTR_CHAN";
	public static final String POS_DATA_PLANT = POS_DATA + "-PLANT";
	public static final String POS_DATA_DISC_ALLWD = POS_DATA + "-DISC_ALLWD";

}
