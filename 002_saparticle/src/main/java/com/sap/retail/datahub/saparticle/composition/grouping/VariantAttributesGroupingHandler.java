/*
 * Keeps only raw items whose characteristic name is non-empty and whose relevance field equals the
 * variant indicator constant. The kept items form one new group with the original attributes and
 * pool, or an empty list is returned when none pass. Items keep their input order, and the debug
 * trace shows the filtered group with class, name and relevance columns.
 */
package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes {@link RawItem}s of each group that have empty characteristic names 
 * or whose relevance field is not 2, so that only supported
 * variant attributes arrive at the group processors of a {@link RawItem} group. 
 *
 */
public class VariantAttributesGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VariantAttributesGroupingHandler.class.getName());
	
	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final List<T> group = new ArrayList<T>();
		
		for (final T rawItem : compositionGroup.getItems())
		{
			final String charName = (String) rawItem.getField("E1KLAHM-E1KSMLM-ATNAM");
			final String relevant = (String) rawItem.getField("E1KLAHM-E1KSMLM-RELEV");
			
			// The null and empty checks come before equals, so items missing either field are
			// dropped instead of throwing.
			if (charName != null && !charName.isEmpty() && relevant != null && relevant.equals(SaparticleConstants.RELEVANT_FOR_VARIANT_INDICATOR))
			{
				group.add(rawItem);
			}
		}
		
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
			traceFullRawStorage(compositionGroups, new String[] {"E1KLAHM-CLASS",
																 "E1KLAHM-E1KSMLM-ATNAM",
																 "E1KLAHM-E1KSMLM-RELEV"});
		}
		
		return compositionGroups;
	}
	
	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}
}
