/*
 * Expands one article attribute value into the items to publish. It first checks whether the
 * attribute is variant-relevant for the base article's characteristic profile; if so, the item is
 * marked completed and an empty group is returned. Otherwise, for each sales area mapping that has
 * a CanonicalArticleSales for the article, it adds a clone carrying that sales organization,
 * distribution channel and catalog version. It then adds the original item under the default
 * catalog. The three setter-injected fields must be set before group is called.
 */
package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.tools.PublicationGroupingUtils;
import com.sap.retail.datahub.saparticle.tools.SalesAreaCatalogMappingUtils;
import com.sap.retail.datahub.saparticle.tools.data.SalesAreaCatalogMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * A {@link PublicationGroupingHandler} for canonical article attribute relation
 * This handler is used, if there are variant articles to publish.
 */
public class VariantArticleAttributeValueSalesPublicationGroupingHandler extends BasePublicationGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VariantArticleAttributeValueSalesPublicationGroupingHandler.class.getName());

	private final String targetTypeCode;
	/**
	 * Joined with defaultCatalogVersion as "catalog:version" for the original item; for example,
	 * "A" and "B" give "A:B".
	 */
	private String defaultCatalog;
	private String defaultCatalogVersion;
	/**
	 * Supplies the list of sales organization, distribution channel and catalog version
	 * combinations that drives the cloning.
	 */
	private SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils;

	/**
	 * Constructor
	 */
	public VariantArticleAttributeValueSalesPublicationGroupingHandler(final String targetType)
	{
		this.targetTypeCode = targetType != null ? targetType : "";
	}

	@Override
	protected String getTargetTypeCode()
	{
		return targetTypeCode;
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

	public <T extends CanonicalItem> List<T> group(final T item, final TargetItemCreationContext context)
	{
		logGroupEntering(item, context);
		final List<T> publicationGroup = new ArrayList<T>();
		final String articleID = (String) item.getField("articleID");
		final String baseArticleID = (String) item.getField("baseArticleID");
		final String charName = (String) item.getField("name");
		final DataHubPool poolGlobal = getPool();

		// Check for variant-relevant-category
		if (categoryIsRelevantToVariants(charName, baseArticleID)) {
			LOGGER.debug("Attribute {} for article {} is relevant for variant characteristics and therefore ignored for classifying attributes.", charName, articleID);
			PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, item, canonicalItemService, context);
			logGroupExiting(Collections.emptyList(), item, context);
			return Collections.emptyList();
		}

		// Sales area to catalog mappings
		final List<SalesAreaCatalogMapping> mappings = salesAreaCatalogMappingUtils.getSalesAreaToCatalogMappings();

		// Add a copy of the item for each sales organization and distribution channel that has a CanonicalArticleSales
		findCanonicalArticleSales(publicationGroup, item, articleID, poolGlobal, mappings);

		// also it must be introduced for default catalog
		item.setField("catalogVersion", defaultCatalog + ":" + defaultCatalogVersion);
		// The original is added after all clones, so with two matching sales areas the group holds
		// three items: clone, clone, then the original.
		publicationGroup.add(item);

		logGroupExiting(publicationGroup, item, context);
		return publicationGroup;
	}

	// Find a CanonicalArticleSales for all available sales organisations and distribution channels by combination of articleID
	@SuppressWarnings("unchecked")
	private <T extends CanonicalItem> void findCanonicalArticleSales(final List<T> publicationGroup, final CanonicalItem canonicalItem, final String articleID, final DataHubPool poolGlobal, final List<SalesAreaCatalogMapping> mappings)
	{
		// An empty mapping list produces no clones, leaving only the default-catalog item in the
		// group.
		for (final SalesAreaCatalogMapping mapping : mappings)
		{
			final String salesOrg = mapping.getSalesOrganization();
			final String distChannel = mapping.getDistributionChannel();
			final String catalog = mapping.getCatalogVersion();

			// find one matching CanonicalArticleSales
			final Map<String, String> keys = new HashMap<String, String>();
			keys.put("articleID", articleID);
			keys.put("distributionChannel", distChannel);
			keys.put("salesOrganization", salesOrg);
			// A null result means the article has no sales data for this organization and channel,
			// so that mapping is skipped.
			final CanonicalItem canonicalArticleSales = canonicalItemService.findLatestValidItem("CanonicalArticleSales", keys, poolGlobal);

			if (canonicalArticleSales != null)
			{
				// The guard skips the field lookup and string building when debug logging is off.
				if (LOGGER.isDebugEnabled())
				{
					final String attributeName = (String) canonicalItem.getField("name");
					LOGGER.debug("Classifying attribute value of article " + articleID + " and attribute " + attributeName + " created for sales organisation " + salesOrg + " and distribution channel " + distChannel);
				}
				publicationGroup.add((T) cloneCanonicalItem(canonicalItem, distChannel, salesOrg, catalog));
			}
		}
	}

	private CanonicalItem cloneCanonicalItem(final CanonicalItem item, final String distChannel, final String salesOrg, final String catalog)
	{
		CanonicalItem clone;
		try
		{
			clone = (CanonicalItem) item.clone();
			clone.setField("distributionChannel", distChannel);
			clone.setField("salesOrganization", salesOrg);
			clone.setField("catalogVersion", catalog);
		}
		catch (final CloneNotSupportedException e)
		{
			// A failed clone aborts the whole grouping with an unchecked exception instead of
			// silently dropping that sales area.
			throw new UnsupportedOperationException(e);
		}

		return clone;
	}

	private boolean categoryIsRelevantToVariants(final String charName, final String baseArticleID)
	{
		final DataHubPool pool = getPool();

		final Map<String, String> keys = new HashMap<>();
		keys.put("articleID", baseArticleID);
		// The base article is looked up by baseArticleID because the characteristic profile is
		// read from the base article, not from the variant.
		final CanonicalItem canonicalArticle = canonicalItemService.findLatestValidItem("CanonicalArticle", keys, pool);

		if (canonicalArticle != null)
		{
			// The keys map is reused for the relation, which is keyed without articleID.
			keys.clear();
			keys.put("attributeID", charName);
			keys.put("categoryID", (String) canonicalArticle.getField("characteristicProfile"));
			keys.put("categoryType", SaparticleConstants.MERCHANDISE_CLASS_TYPE);

			final CanonicalItem canonicalAttributeCategoryRelation = canonicalItemService.findLatestValidItem("CanonicalAttributeCategoryRelation", keys, pool);

			if (canonicalAttributeCategoryRelation != null)
			{
				final String variantRelevant = (String) canonicalAttributeCategoryRelation.getField("relevance");

				// A null relevance, or a relation that is not found, counts as not
				// variant-relevant.
				if (variantRelevant != null && variantRelevant.equals(SaparticleConstants.RELEVANT_FOR_VARIANT_INDICATOR))
				{
					return true;
				}
			}
		}
		else
		{
			// A missing base article is only logged, and the method falls through to return false.
			LOGGER.warn("Base Article " + baseArticleID + " not found in CanonicalArticle");
		}

		return false;
	}


	//Spring setter
	@Required
	public void setDefaultCatalog(final String defaultCatalog)
	{
		this.defaultCatalog = defaultCatalog;
	}

	//Spring setter
	@Required
	public void setDefaultCatalogVersion(final String defaultCatalogVersion)
	{
		this.defaultCatalogVersion = defaultCatalogVersion;
	}

	@Required
	public void setSalesAreaCatalogMappingUtils(final SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils)
	{
		this.salesAreaCatalogMappingUtils = salesAreaCatalogMappingUtils;
	}
}
