/*
 * Filters a group's raw items down to those that have a first tax category, warns when a second
 * category is also present, and returns the kept items as one new group with the original
 * attributes and pool. group walks every item through checkForSingleTaxClass, which appends kept
 * items to the shared list. The debug trace then prints the filtered group with article, country
 * and tax columns.
 */
package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps only the {@link RawItem}s of each group that have a tax category assigned. If multiple tax categories
 * are assigned per article and country, only the first tax category is transferred, as multiple tax categories
 * per article and country are not supported by canonical items.
 *
 */
public class TaxClassGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TaxClassGroupingHandler.class.getName());
	
	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final List<T> group = new ArrayList<T>();
		
		for (final T rawItem : compositionGroup.getItems())
		{
			checkForSingleTaxClass(rawItem, group);
		}
		
		// An empty list, rather than an empty group, is returned when no item has a first tax
		// category.
		if (group.isEmpty())
		{
			return Collections.emptyList();
		}
		
		final List<CompositionGroup<T>> compositionGroups = 
				Collections.singletonList(
						new CompositionGroup<>(
								group,
								compositionGroup.getAttributes(),
								compositionGroup.getPool()));
				
		if (LOGGER.isDebugEnabled())
		{
			//CHECKSTYLE:OFF
			traceFullRawStorage(compositionGroups, new String[] {"E1BPE1MLANRT-MATERIAL", 							
																 "E1BPE1MLANRT-DEPCOUNTRY_ISO",					
																 "E1BPE1MLANRT-TAXCLASS_1",							
																 "E1BPE1MLANRT-TAX_TYPE_1"});
			
		}
		
		return compositionGroups;
	}
	
	private <T> void checkForSingleTaxClass(final RawItem rawItem, final List<T> group)
	{
		final String taxCountry = (String) rawItem.getField("E1BPE1MLANRT-DEPCOUNTRY_ISO");
		final String articleID = (String) rawItem.getField("E1BPE1MLANRT-MATERIAL");
		final String taxCategory1 = (String) rawItem.getField("E1BPE1MLANRT-TAX_TYPE_1");
		final String taxCategory2 = (String) rawItem.getField("E1BPE1MLANRT-TAX_TYPE_2");
	
		// The second category only triggers a warning; the item is still kept below if its first
		// category is set, and no field is removed from it.
		if (taxCategory2 != null && !taxCategory2.isEmpty())
		{
			LOGGER.warn("For article {} and country {} multiple tax categories are assigned. Only single tax categories "
					+ "are allowed for each country of an article. Only tax category {} will be transferred.", 
					articleID, taxCountry, taxCategory1);			
		}
		
		if (taxCategory1 != null && !taxCategory1.isEmpty()) 
		{
			LOGGER.debug("For article {} and country {} tax category {} is transferred.",
					articleID, taxCountry, taxCategory1);
			// The unchecked cast holds because group passes only its own items of type T.
			group.add((T) rawItem);
		}		
	}
	
	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}
}
