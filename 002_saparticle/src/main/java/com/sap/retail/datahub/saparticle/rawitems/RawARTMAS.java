package com.sap.retail.datahub.saparticle.rawitems;

import com.hybris.datahub.model.RawItem;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.tools.ArticleUtils;

/**
 * Represents a raw item of a raw feed containing article information.
 * This class allows to hide the implementation details of a raw feed from client classes.
 */
public class RawARTMAS {

	private final RawItem rawItem;

	private ArticleUtils articleUtils;

	public void setArticleUtils(ArticleUtils articleUtils) {
		this.articleUtils = articleUtils;
	}

	public RawARTMAS(RawItem rawItem) {
		this.rawItem = rawItem;
	}

	/**
	 * Returns true if the profile contains only supported data types.
	 */
	public boolean isProfileValid() {
		// Requires setArticleUtils to have been called first, because the constructor leaves
		// articleUtils unset. The check runs against the profile ID read from the same field that
		// getProfileID returns.
		return articleUtils.checkProfileAllowed((String) rawItem.getField("E1BPE1MATHEAD-CHAR_PROF"));
	}

	/**
	 * @return profile id of this article
	 */
	public String getProfileID() {
		return (String) rawItem.getField("E1BPE1MATHEAD-CHAR_PROF");
	}

	/**
	 * @return article id.
	 */
	public String getArticleID() {
		return (String) rawItem.getField("E1BPE1MATHEAD-MATERIAL");
	}

	/**
	 * Returns characteristics/attribute name 
	 */
	public String getCharName() {
		return (String) rawItem.getField("E1BPE1AUSPRT-CHAR_NAME");
	}

	/**
	 * Returns dependency code which equals not null if attribute/characteristic contains different units
	 */
	public String getDependencyCode() {
		return (String) rawItem.getField("E1BPE1AUSPRT-CHAR_VAL_DEPENDENCY_CODE");
	}

	/**
	 * Returns boolean to signalize if article is a generic article
	 */
	public boolean isGenericArticle() {
		String category = (String) rawItem.getField("E1BPE1MATHEAD-MATL_CAT");
		// A missing category yields false instead of an exception. The comparison ignores case.
		return (category != null && category.equalsIgnoreCase(SaparticleConstants.ARTICLE_TYPE_GENERIC_ARTICLE));
	}
}
