/*
 * Builds the supercategory keys of an article for publication, each of the form
 * id:classificationCatalog:classificationCatalogVersion. execute loads the latest valid
 * CanonicalArticle for the given article ID. If the article has a characteristic profile, the
 * profile key is added, and for generic articles one profile_attribute key is added per attribute
 * ID that determineCategoryNamesFromProfile finds. The article group key is appended last. The
 * catalog and version come from the required setters and are joined into every key, so they must
 * be set before execute runs.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalArticle;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.TypedValue;

/**
 * Determines the names of the variant categories and the category name which are computed from the characteristics profile of an
 * article. 
 */
public class DetermineVariantCategoriesAndCategoryName extends BaseDeterminationHandler {

	private final static Logger LOGGER = LoggerFactory.getLogger(DetermineUnitOfMeasure.class.getName());

	private static final String METHOD_NAME = "determineVariantCategoriesAndCategoryName";
	/**
	 * Position of the execute arguments: args[0] is the article group and args[1] is the article
	 * ID.
	 */
	private static final List<String> PARAMETERS = Arrays.asList("articleGroup", "articleID");

	private String classificationCatalog;
	private String classificationCatalogVersion;

	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args)
			throws AccessException {
		logExecuteEntering(context, source, args);

		final String articleGroup = (String) args[0];
		final String articleID = (String) args[1];
		final DataHubPool pool = getPool();

		// Reads the latest valid article for the ID from the handler's pool. The article's profile
		// and category decide which keys are added.
		final CanonicalArticle canonicalArticle = CanonicalArticle.findLatestValidItem(canonicalItemService, pool, articleID);

		final String charProfile = canonicalArticle.getCharacteristicProfile();
		final List<String> superCategories = new ArrayList<>();
		// Without a profile, neither the category name nor any variant category is added, so the
		// list holds only the article group key.
		if (charProfile != null && !charProfile.isEmpty()) {
			//add category name	
			superCategories.add(charProfile + ":" + classificationCatalog + ":" + classificationCatalogVersion);
			
			//add variant categories
			// This is null when no CanonicalVariantAttributes item exists for the profile, which
			// is checked before the loop.
			final Collection<String> categoryNames = determineCategoryNamesFromProfile(charProfile);
				
			final String articleCategory = canonicalArticle.getCategory(); // variants are only for cat 01	
			// Example: profile PROF, attribute IDs COLOR and SIZE, catalog CAT and version V give
			// PROF:CAT:V, then PROF_COLOR:CAT:V and PROF_SIZE:CAT:V.
			if(articleCategory != null && articleCategory.equals(SaparticleConstants.ARTICLE_TYPE_GENERIC_ARTICLE)
					&& categoryNames != null){
				for (final String categoryName : categoryNames) {			
					superCategories.add(charProfile + "_" + categoryName + ":" + classificationCatalog + ":" + classificationCatalogVersion);	
				}		
			}
		}
		
		//add article group
		superCategories.add(articleGroup + ":" + classificationCatalog + ":" + classificationCatalogVersion);

		final TypedValue returnValue;
		if (superCategories.isEmpty()) {
			returnValue = SaparticleConstants.IGNORE;
		} else {
			returnValue = new TypedValue(superCategories);
		}

		logExecuteExiting(returnValue, context, source, args);
		return returnValue;
	}

	/**
	 * Looks up the latest valid CanonicalVariantAttributes item whose categoryID is the profile
	 * and whose categoryType is the merchandise class type. Returns that item's attributeIDs field
	 * as stored, or null when no such item exists.
	 */
	private Collection<String> determineCategoryNamesFromProfile(final String charProfile) {
		Collection<String> attributeIDs = null;
		final DataHubPool pool = getPool();
		final Map<String, String> keys = new HashMap<>();
		keys.put("categoryID", charProfile);
		keys.put("categoryType", SaparticleConstants.MERCHANDISE_CLASS_TYPE); // profile
		final CanonicalItem canonicalVariantAttributes = canonicalItemService.findLatestValidItem("CanonicalVariantAttributes",
				keys, pool);
		if (canonicalVariantAttributes != null) {
			attributeIDs = (Collection<String>) canonicalVariantAttributes.getField("attributeIDs");
		}
		return attributeIDs;
	}

	@Override
	protected String getMethodName() {
		return METHOD_NAME;
	}

	@Override
	protected List<String> getParameters() {
		return PARAMETERS;
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}
	
	 
	/**
	 * Catalog ID placed after the first colon of each key that execute builds.
	 */
	@Required
	public void setClassificationCatalog(final String classificationCatalog) {
		this.classificationCatalog = classificationCatalog;
	}

	@Required
	public void setClassificationCatalogVersion(final String classificationCatalogVersion) {
		this.classificationCatalogVersion = classificationCatalogVersion;
	}
}
