package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;
import com.sap.retail.datahub.saparticle.tools.ArticleUtils;
import com.sap.retail.datahub.saparticle.tools.PublicationGroupingUtils;
import com.sap.retail.datahub.saparticle.tools.SalesAreaCatalogMappingUtils;
import com.sap.retail.datahub.saparticle.tools.data.SalesAreaCatalogMapping;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Grouping class to be used for the publication group creation of article component canonical items
 * targeted for target type articleComponentRemoveSales
 */
public class ArticleComponentRemoveSalesPublicationGroupingHandler extends BasePublicationGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticleComponentRemoveSalesPublicationGroupingHandler.class.getName());

	private final String targetTypeCode;

	private String defaultCatalog;

	private String defaultCatalogVersion;

	private SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils;

	private ArticleUtils articleUtils;

	/**
	 * Instantiates a new article component remove sales publication grouping handler.
	 *
	 * @param targetType the targetTypeCode
	 */
	public ArticleComponentRemoveSalesPublicationGroupingHandler(final String targetType)
	{
		// A null target type becomes an empty string so isApplicable can call equals on it.
		this.targetTypeCode = targetType != null ? targetType : "";
	}



	/** {@inheritDoc} */
	@Override
	public <T extends CanonicalItem> List<T> group(final T item, final TargetItemCreationContext context)
	{
		final List<T> publicationGroup = new ArrayList<T>();
		boolean canonicalArticleSalesEntryExists = false;

		// Used for the canonical check and for every sales area check below.
		final String structuredArticleID = (String) item.getField("structuredArticle");

		/* No component removal if the structured article has not been replicated */
		if (!articleExistsInCanonicalArticle(structuredArticleID))
		{
			// Without a replicated structured article the status is set to completed and only the
			// item itself is returned.
			LOGGER.info("The structured article {} is not replicated until now. No component removal is performed.",
					structuredArticleID);

			/* Mark publication status as completed */
			PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, item, canonicalItemService, context);

			/* Keep initial canonicalItem */
			publicationGroup.add(item);
			// No sales area lookups are made on this path.
			return publicationGroup;
		}

		/* Process all sales area to catalog mappings */
		final List<SalesAreaCatalogMapping> mappings = salesAreaCatalogMappingUtils.getSalesAreaToCatalogMappings();
		// Every mapping is processed; an earlier match does not stop the loop, so all matching
		// clones are added.
		for (final SalesAreaCatalogMapping mapping : mappings)
		{
			// Sticky OR: the flag turns true on the first clone and stays true, e.g. mappings A
			// and B with only B matching leave it true.
			canonicalArticleSalesEntryExists = cloneCanonicalItemForSalesArea(publicationGroup, item,
					structuredArticleID, mapping) ? true : canonicalArticleSalesEntryExists;
		}

		/* Log warning if nothing was created for an existing mapping */
		if (!mappings.isEmpty() && !canonicalArticleSalesEntryExists)
		{
			// Only when mappings exist but none produced a clone; an empty mapping list logs
			// nothing.
			LOGGER.warn("No article component remove item could be created for structured article {} although mapping data exists ({})",
					structuredArticleID, mappings);
		}

		/* Add initial canonicalItem */
		item.setField("catalogVersion", defaultCatalog + ':' + defaultCatalogVersion);
		// The original goes last with "defaultCatalog:defaultCatalogVersion"; the char ':'
		// concatenates like the string ":".
		publicationGroup.add(item);

		return publicationGroup;
	}

	/**
	 * Adds a clone of an initial {@link CanonicalItem} with sales organization and catalog version context to the
	 * publication group, if the structured article exists in the sales area (sales organization and distribution channel)
	 * of the mapping.
	 *
	 * @param structuredArticleID the structured article Id
	 * @param mapping the mapping of sales area to catalog id
	 * @param canonicalItem the canonical item
	 * @param publicationGroup the publication group
	 *
	 * @param <T> the canonical item type
	 * @return true, if a clone was added
	 */
	private <T extends CanonicalItem> boolean cloneCanonicalItemForSalesArea(final List<T> publicationGroup,
			final CanonicalItem canonicalItem, final String structuredArticleID, final SalesAreaCatalogMapping mapping)
	{
		final String salesOrg = mapping.getSalesOrganization();
		final String distChannel = mapping.getDistributionChannel();
		final String catalog = mapping.getCatalogVersion();
		// Only the structured article is checked per sales area; the component is not looked up.
		final boolean structuredArticleExists = articleExistsInSalesArea(structuredArticleID, salesOrg, distChannel);


		// The clone gets the mapping's sales organization and catalog version; distributionChannel
		// is not set on it.
		if (structuredArticleExists)
		{
			/* As structured articles needs to be assigned to each relevant Sales Area */
			publicationGroup.add((T) cloneCanonicalItem(canonicalItem, catalog, salesOrg));
			LOGGER.debug("Article component remove item created for structured Article {} for sales area {}/{}",
					new Object[] { structuredArticleID, salesOrg, distChannel });
			return true;
		}
		else
		{
			LOGGER.debug("No structured article {} exist for sales area {}/{}", new Object[] { structuredArticleID, salesOrg, distChannel });
		}
		return false;
	}

	/**
	 * Checks if the article exists in the defined sales area.
	 *
	 * @param articleID the article Id
	 * @param salesOrgCode the sales org. code
	 * @param distributionChannelCode the distribution code
	 * @return true, if article exists in sales area
	 */
	private boolean articleExistsInSalesArea(final String articleID, final String salesOrgCode, final String distributionChannelCode)
	{
		return articleUtils.articleExistsInSalesArea(articleID, salesOrgCode, distributionChannelCode);
	}

	/**
	 * Checks if the article exists in canonical articles.
	 *
	 * @param articleID the article Id
	 * @return true, if article exists in canonical article
	 */
	private boolean articleExistsInCanonicalArticle(final String articleID)
	{
		return articleUtils.articleExistsInCanonicalArticle(articleID);
	}


	/**
	 * Creates a clone of an initial {@link CanonicalItem} and sets its context :
	 * sales organization and catalog version.
	 *
	 * @param item the original
	 * @param catalog the sales catalog
	 * @param salesOrg the sales organization
	 *
	 * @return the canonical item
	 */
	private CanonicalItem cloneCanonicalItem(final CanonicalItem item, final String catalog, final String salesOrg)
	{
		final CanonicalItem clone;
		try
		{
			// Sets salesOrganization and catalogVersion only, unlike the attribute value handler,
			// which also sets distributionChannel.
			clone = (CanonicalItem) item.clone();
			clone.setField("salesOrganization", salesOrg);
			clone.setField("catalogVersion", catalog);
			return clone;
		}
		catch (final CloneNotSupportedException e)
		{
			// Rethrown unchecked so callers need no throws clause.
			throw new UnsupportedOperationException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected String getTargetTypeCode()
	{
		return targetTypeCode;
	}

	/** {@inheritDoc} */
	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

	/**
	 * Sets the default catalog.
	 *
	 * @param defaultCatalog the new default catalog
	 */
	@Required
	public void setDefaultCatalog(final String defaultCatalog)
	{
		this.defaultCatalog = defaultCatalog;
	}

	/**
	 * Sets the default catalog version.
	 *
	 * @param defaultCatalogVersion the new default catalog version
	 */
	@Required
	public void setDefaultCatalogVersion(final String defaultCatalogVersion)
	{
		this.defaultCatalogVersion = defaultCatalogVersion;
	}

	/**
	 * Sets the sales area catalog mapping utils.
	 *
	 * @param salesAreaCatalogMappingUtils the new sales area catalog mapping utils.
	 */
	@Required
	public void setSalesAreaCatalogMappingUtils(final SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils)
	{
		this.salesAreaCatalogMappingUtils = salesAreaCatalogMappingUtils;
	}

	/**
	 * Sets the article utils.
	 *
	 * @param articleUtils the new article utils
	 */
	@Required
	public void setArticleUtils(final ArticleUtils articleUtils)
	{
		this.articleUtils = articleUtils;
	}

}
