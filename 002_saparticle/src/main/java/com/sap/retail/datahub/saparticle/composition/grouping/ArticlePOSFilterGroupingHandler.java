/*
 * Filters point-of-sale raw items down to those without a plant whose sales organisation and
 * distribution channel map to a catalog version. Each kept item has its E1BPE1WLK2RT-DISC_ALLWD
 * field turned into a Boolean, and all kept items are returned as one composition group with the
 * input's attributes and pool. The mapping utility is injected through a required setter and must
 * be present before group is called. An item with a plant is ignored. An item without a plant but
 * without a mapping is also ignored.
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
 * Executes filtering of POS data according configured sales area to catalog mapping<BR>
 */
public class ArticlePOSFilterGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticlePOSFilterGroupingHandler.class.getName());

	/**
	 * Answers the mapping question: a non-null catalog version means a mapping exists for the
	 * pair.
	 */
	private SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils;

	@Override
	@SuppressWarnings("boxing")
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final List<T> group = new ArrayList<>();
		for (final T rawItem : compositionGroup.getItems())
		{
			final String plant = (String) rawItem.getField("E1BPE1WLK2RT-PLANT");
			final String salesOrganisation = (String) rawItem.getField("E1BPE1WLK2RT-SALES_ORG");
			final String distributionChannel = (String) rawItem.getField("E1BPE1WLK2RT-DISTR_CHAN");
			// Only entries with a null or empty plant take part, so plant-level data never reaches
			// the group.
			if (plant == null || plant.isEmpty())
			{
				if (salesAreaCatalogMappingUtils.getCatalogVersion(salesOrganisation, distributionChannel) != null)
				{
					LOGGER.debug(
							"Sales Area to catalog mapping exists for point of sales (POS) data of article {} in sales organisation {} and distribution channel {}.",
							rawItem.getField("E1BPE1WLK2RT-MATERIAL"), salesOrganisation, distributionChannel);
					final String discountAllowed = (String) rawItem.getField("E1BPE1WLK2RT-DISC_ALLWD");
					// The field changes type from String to Boolean on the same item object. For
					// example, "X" becomes true, while "" or null becomes false. The boxing
					// warning is suppressed for this autoboxed boolean.
					rawItem.setField("E1BPE1WLK2RT-DISC_ALLWD", (discountAllowed != null && !discountAllowed.isEmpty()));
					group.add(rawItem);
				}
				else
				{
					LOGGER.debug(
							"No Sales Area to catalog mapping exists for point of sales (POS) data of article {} in sales organisation {} and distribution channel {}.",
							rawItem.getField("E1BPE1WLK2RT-MATERIAL"), salesOrganisation, distributionChannel);
				}
			}
			else
			{
				LOGGER.debug(
						"Point of sales (POS) data of article {}in sales organisation {} and distribution channel {} contains plant {}. Entry will be ignored.",
						rawItem.getField("E1BPE1WLK2RT-MATERIAL"), salesOrganisation, distributionChannel, plant);
			}
		}
		// When no item passes, an empty list is returned, so nothing is composed for this input.
		if (group.isEmpty())
		{
			return Collections.emptyList();
		}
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
