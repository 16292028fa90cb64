/*
 * Keeps only the raw items whose E1BPE1MVKERT sales organisation and distribution channel map to a
 * catalog version in the injected mapping utility. It returns them as one composition group with
 * the input's attributes and pool. Every item is checked on its own, and each decision is logged
 * at debug level. When no item qualifies, the whole input group is traced at debug level and an
 * empty list is returned. The mapping utility must be set through its required setter before group
 * runs.
 */
package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;
import com.sap.retail.datahub.saparticle.tools.SalesAreaCatalogMappingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Executes filtering of sales organisation and sales channels data according to configured sales area to catalog mapping<BR>
 */
public class ArticleSalesCatalogFilterGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticleSalesCatalogFilterGroupingHandler.class.getName());

	private SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils;

	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final List<T> group = new ArrayList<>();

		for (final T rawItem : compositionGroup.getItems())
		{
			final String salesOrganization = (String) rawItem.getField("E1BPE1MVKERT-SALES_ORG");
			final String distributionChannel = (String) rawItem.getField("E1BPE1MVKERT-DISTR_CHAN");
			// A non-null catalog version counts as an existing mapping. The two field values are
			// passed as read, even when they are null.
			if (salesAreaCatalogMappingUtils.getCatalogVersion(salesOrganization, distributionChannel) != null)
			{
				LOGGER.debug("Sales Area to Catalog mapping exists for article {}, sales organisation {} and distribution channel {}",
						rawItem.getField("E1BPE1MATHEAD-MATERIAL"), salesOrganization, distributionChannel);
				group.add(rawItem);
			}
			else
			{
				LOGGER.debug(
						"No Sales Area to Catalog mapping exists for article {}, sales organisation {} and distribution channel {}",
						rawItem.getField("E1BPE1MATHEAD-MATERIAL"), salesOrganization, distributionChannel);
			}
		}

		if (group.isEmpty())
		{
			// The trace covers the unfiltered input group, so the rejected keys can be seen when
			// nothing matched.
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("No Sales Area to Catalog mapping exists for article");
				traceFullRawStorage(compositionGroup, new String[]
				{ "E1BPE1MATHEAD-MATERIAL", "E1BPE1MVKERT-SALES_ORG", "E1BPE1MVKERT-DISTR_CHAN" });
			}
			return Collections.emptyList();
		}
		// The kept items stay in their input order inside a single group.
		return Collections.singletonList(new CompositionGroup<>(group, compositionGroup.getAttributes(), compositionGroup.getPool()));
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

	@Required
	public void setSalesAreaCatalogMappingUtils(final SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils)
	{
		this.salesAreaCatalogMappingUtils = salesAreaCatalogMappingUtils;
	}

}
