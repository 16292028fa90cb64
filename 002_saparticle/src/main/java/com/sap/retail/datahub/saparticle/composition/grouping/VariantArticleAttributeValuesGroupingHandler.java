package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps only the {@link RawItem}s of a group that belong to variants and whose attribute is not inactive.
 * This handler skips all {@link RawItem}s of the base article itself.
 *
 */
public class VariantArticleAttributeValuesGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VariantArticleAttributeValuesGroupingHandler.class.getName());
	
	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final List<T> group = new ArrayList<T>();
		
		// Keeps the input order of the surviving items.
		for (final T rawItem : compositionGroup.getItems())
		{
			final String charName = (String) rawItem.getField("E1BPE1AUSPRT-CHAR_NAME");
			final String articleId = (String) rawItem.getField("E1BPE1AUSPRT-MATERIAL");
			final String baseArticleId = (String) rawItem.getField("E1BPE1MATHEAD-MATERIAL");
			
			// If article is not base article and its attribute is not inactive (!)
			if (articleId != null && !articleId.equals(baseArticleId) && 
					(charName.charAt(0) != '!'))
			{
				group.add(rawItem);
			}
		}
		
		// No group is returned when only base article or inactive items were present.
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
			traceFullRawStorage(compositionGroups, new String[] {"E1BPE1AUSPRT-MATERIAL",
																"E1BPE1MATHEAD-MATERIAL",
																"E1BPE1AUSPRT-CHAR_NAME",
																"E1BPE1AUSPRT-CHAR_VALUE"});
			
		}
		
		return compositionGroups;
	}
	
	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}
}
