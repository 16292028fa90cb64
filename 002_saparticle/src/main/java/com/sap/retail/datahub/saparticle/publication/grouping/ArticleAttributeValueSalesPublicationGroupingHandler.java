package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.tools.SalesAreaCatalogMappingUtils;
import com.sap.retail.datahub.saparticle.tools.data.SalesAreaCatalogMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Grouping class to be used for the publication group creation
 * of canonical items of type CanonicalArticleAttributeValue
 * targeted for target type articleAttributeValueSales.
 */
public class ArticleAttributeValueSalesPublicationGroupingHandler extends BasePublicationGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticleAttributeValueSalesPublicationGroupingHandler.class.getName());

	private final String targetTypeCode;

	private String defaultCatalog;

	private String defaultCatalogVersion;

	private SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils;

	/**
	 * Instantiates a new article attribute value sales publication grouping handler.
	 *
	 * @param targetType            the target type
	 */
	public ArticleAttributeValueSalesPublicationGroupingHandler(final String targetType)
	{
		// A null target type becomes an empty string so isApplicable can call equals on it without
		// a null check.
		this.targetTypeCode = (targetType != null) ? targetType : "";
	}


	/** {@inheritDoc} */
	@Override
	public <T extends CanonicalItem> List<T> group(final T item, final TargetItemCreationContext context)
	{
		logGroupEntering(item, context);
		final List<T> publicationGroup = new ArrayList<T>();

		// Read once and used as the article key in every CanonicalArticleSales lookup below.
		final String articleID = (String) item.getField("articleID");
		// The pool is looked up by name once per call and shared by all lookups in the loop.
		final DataHubPool poolGlobal = getPool();

		/* Process all sales area to catalog mappings */
		final List<SalesAreaCatalogMapping> mappings = salesAreaCatalogMappingUtils.getSalesAreaToCatalogMappings();
		// One clone per mapping whose sales area has a CanonicalArticleSales item; with no
		// mappings or no matches, only the original is returned.
		for (final SalesAreaCatalogMapping mapping : mappings)
		{
			final String salesOrg = mapping.getSalesOrganization();
			final String distChannel = mapping.getDistributionChannel();
			final String catalog = mapping.getCatalogVersion();

			final Map<String, String> keys = new HashMap<String, String>();
			keys.put("articleID", articleID);
			keys.put("distributionChannel", distChannel);
			keys.put("salesOrganization", salesOrg);

			/* Check if a canonical article sales item exists for the article Id in the target sales area */
			final CanonicalItem canonicalArticleSales = canonicalItemService.findLatestValidItem(
					"CanonicalArticleSales", keys, poolGlobal);
			// Each clone gets the distribution channel, sales organization and catalog version of
			// its mapping; the original keeps its own sales area fields.
			if (canonicalArticleSales != null)
			{
				// Guard keeps the name lookup and string concatenation out of non-debug runs.
				if (LOGGER.isDebugEnabled())
				{
					final String attributeName = (String) item.getField("name");
					LOGGER.debug("Classifying attribute value of article " + articleID + " and attribute " + attributeName
							+ " created for sales organisation " + salesOrg + " and distribution channel " + distChannel);
				}
				/* Clone and set context :distribution channel; sales organization and catalog version */
				publicationGroup.add((T) cloneCanonicalItem(item, distChannel, salesOrg, catalog));
			}
		}

		/* Add initial canonicalItem */
		item.setField("catalogVersion", defaultCatalog + ":" + defaultCatalogVersion);
		// The original goes last and carries "defaultCatalog:defaultCatalogVersion", e.g. "catA"
		// and "v1" give "catA:v1".
		publicationGroup.add(item);
		logGroupExiting(publicationGroup, item, context);
		return publicationGroup;
	}

	/**
	 * Creates a clone of an initial {@link CanonicalItem} and sets its context :
	 * sales organization; distribution channel and catalog version.
	 *
	 * @param item the original
	 * @param distChannel the sales distribution channel
	 * @param salesOrg the sales organization
	 * @param catalog the sales catalog
	 *
	 * @return the canonical item
	 */
	private CanonicalItem cloneCanonicalItem(final CanonicalItem item, final String distChannel, final String salesOrg,
			final String catalog)
	{
		final CanonicalItem clone;
		try
		{
			clone = (CanonicalItem) item.clone();
			clone.setField("distributionChannel", distChannel);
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

}
