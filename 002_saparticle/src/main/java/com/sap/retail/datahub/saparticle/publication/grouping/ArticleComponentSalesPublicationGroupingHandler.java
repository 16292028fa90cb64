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
 * targeted for target type articleComponentSales.
 */
public class ArticleComponentSalesPublicationGroupingHandler extends BasePublicationGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticleComponentSalesPublicationGroupingHandler.class.getName());

	private final String targetTypeCode;

	private String defaultCatalog;

	private String defaultCatalogVersion;

	private SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils;

	private ArticleUtils articleUtils;

	/**
	 * Instantiates a new article component sales publication grouping handler.
	 *
	 * @param targetType the targetTypeCode
	 */
	public ArticleComponentSalesPublicationGroupingHandler(final String targetType)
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

		final String structuredArticleID = (String) item.getField("structuredArticle");
		// Both ids drive the canonical checks and the per sales area checks below.
		final String componentArticleID = (String) item.getField("component");

		/* Do not create items if the structured article is not yet in canonical articles */
		if (!articleExistsInCanonicalArticle(structuredArticleID))
		{
			// The structured article is checked first, so if both articles are missing the status
			// is completed, not incomplete.
			LOGGER.warn("The structured article {} is not replicated until now. The structured article component list will not be replicated. Replicate the structured article and its component list using transaction BD10 or replicate the corresponding articles before using BD30.",
					structuredArticleID);
			/* Mark publication status as completed */
			PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, item, canonicalItemService, context);

			/* Add initial canonicalItem */
			item.setField("catalogVersion", defaultCatalog + ':' + defaultCatalogVersion);
			// Only the original is returned, with the default catalog version; no sales area
			// lookups are made.
			publicationGroup.add(item);
			return publicationGroup;
		}

		/* Do not create items if component is not available return */
		if (!articleExistsInCanonicalArticle(componentArticleID))
		{
			// A missing component marks the item incomplete rather than completed; again only the
			// original is returned.
			LOGGER.warn("The component article {} of structured article {} is not replicated until now. The structured article component list is not complete. Replicate the component article to complete the component list.",
					componentArticleID, structuredArticleID);

			/* Mark publication status as incomplete */
			PublicationGroupingUtils.setPublicationStatusInComplete(LOGGER, item, canonicalItemService, context);

			/* Add initial canonicalItem */
			item.setField("catalogVersion", defaultCatalog + ':' + defaultCatalogVersion);
			publicationGroup.add(item);
			return publicationGroup;
		}


		/* Process all sales area to catalog mappings */
		final List<SalesAreaCatalogMapping> mappings = salesAreaCatalogMappingUtils.getSalesAreaToCatalogMappings();
		// Every mapping is processed; each one whose sales area holds both articles adds a clone.
		for (final SalesAreaCatalogMapping mapping : mappings)
		{
			// Sticky OR over all mappings, e.g. results false, true, false leave the flag true.
			canonicalArticleSalesEntryExists = cloneCanonicalItemForSalesArea(publicationGroup, item, structuredArticleID,
					componentArticleID, mapping) ? true : canonicalArticleSalesEntryExists;
		}

		/* Log warning if nothing was created for an existing mapping */
		if (!mappings.isEmpty() && !canonicalArticleSalesEntryExists)
		{
			// Only when mappings exist but none produced a clone; an empty mapping list logs
			// nothing.
			LOGGER.warn(
					"No article component could be created for structured article {} and component article {} although mapping data exists ({})",
					new Object[] { structuredArticleID, componentArticleID, mappings });
		}

		/* Add initial canonicalItem */
		item.setField("catalogVersion", defaultCatalog + ':' + defaultCatalogVersion);
		// The original is the last element of the returned group on this path.
		publicationGroup.add(item);

		return publicationGroup;
	}

	/**
	 * Adds a clone of an initial {@link CanonicalItem} with sales organization and catalog version context to the
	 * publication group, if both the structured and the component article exist in the sales area of the mapping.
	 *
	 * @param structuredArticleID the structured article Id
	 * @param componentArticleID the component article Id
	 * @param mapping the mapping of sales area to catalog id
	 * @param canonicalItem the canonical item
	 * @param publicationGroup the publication group
	 *
	 * @param <T> the canonical item type
	 * @return true, if a clone was added
	 */
	private <T extends CanonicalItem> boolean cloneCanonicalItemForSalesArea(final List<T> publicationGroup,
			final CanonicalItem canonicalItem, final String structuredArticleID, final String componentArticleID,
			final SalesAreaCatalogMapping mapping)
	{
		final String salesOrg = mapping.getSalesOrganization();
		final String distChannel = mapping.getDistributionChannel();
		final String catalog = mapping.getCatalogVersion();
		// Both lookups run for every mapping, since both values pick one of the four branches
		// below.
		final boolean structuredArticleExists = articleExistsInSalesArea(structuredArticleID, salesOrg, distChannel);
		final boolean componentArticleExists = articleExistsInSalesArea(componentArticleID, salesOrg, distChannel);


		// A clone is added only when both articles exist in the sales area; the other three
		// branches differ only in their debug text.
		if (structuredArticleExists && componentArticleExists)
		{
			/*
			 * Components need to be assigned to each relevant Sales Area:
			 * clone the canonicalItem with sales organization and catalog version
			 * and store it in the publication group.
			 */
			publicationGroup.add((T) cloneCanonicalItem(canonicalItem, catalog, salesOrg));
			LOGGER.debug("Article component created for structured Article {} and component article {} for sales area {}/{}",
					new Object[] { structuredArticleID, componentArticleID, salesOrg, distChannel });
			return true;
		}
		else if (structuredArticleExists && !componentArticleExists)
		{
			LOGGER.debug("Only structured article {} but no component article {} exist for sales area {}/{}",
					new Object[] { structuredArticleID, componentArticleID, salesOrg, distChannel });
		}
		else if (!structuredArticleExists && componentArticleExists)
		{
			LOGGER.debug("No structured article {} but only component article {} exist for sales area {}/{}",
					new Object[] { structuredArticleID, componentArticleID, salesOrg, distChannel });
		}
		else
		{
			LOGGER.debug("Neither structured article {} nor component article {} exist for sales area {}/{}",
					new Object[] { structuredArticleID, componentArticleID, salesOrg, distChannel });
		}
		return false;
	}


	/**
	 * Checks if the article exists in sales area defined by the parameters provided.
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
			// Sets salesOrganization and catalogVersion; distributionChannel is not set on the
			// clone.
			clone = (CanonicalItem) item.clone();
			clone.setField("salesOrganization", salesOrg);
			clone.setField("catalogVersion", catalog);
			return clone;
		}
		catch (final CloneNotSupportedException e)
		{
			// Rethrown unchecked so group() needs no throws clause.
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
