/*
 * Selects the numeric raw items that match the canonical item type being composed and returns them
 * as one composition group. Items whose E1CABNM-ATFOR is not "NUM" are always dropped. For the
 * others, the type read from the first attribute definition decides which items stay.
 * CanonicalAttributeNumValue keeps items with no E1CABNM-ATINT, and
 * CanonicalAttributeNumRangeValue keeps items where it is "X". Any other E1CABNM-ATINT value
 * matches neither type.
 */
package com.sap.retail.datahub.saparticle.composition.grouping;

import com.google.common.collect.ImmutableList;
import com.hybris.datahub.domain.CanonicalAttributeDefinition;
import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArticleNumericAttributeValuesGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticleNumericAttributeValuesGroupingHandler.class.getName());

	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final List<T> group = new ArrayList<>();
		for (final T rawItem : compositionGroup.getItems())
		{
			final String dataType = (String) rawItem.getField("E1CABNM-ATFOR");
			if ("NUM".equals(dataType))
			{
				// The type depends only on the group's attributes, so every NUM item gets the same
				// answer.
				final String canonicalItemName = getCanonicalItemType(compositionGroup.getAttributes());
				final String rangeAllowed = (String) rawItem.getField("E1CABNM-ATINT");

				// Example: an ATINT of null or "" goes to NumValue, "X" goes to NumRangeValue, and
				// "Y" is dropped under both types.
				if ("CanonicalAttributeNumValue".equals(canonicalItemName) && (rangeAllowed == null || rangeAllowed.isEmpty()))
				{
					group.add(rawItem);
				}
				if ("CanonicalAttributeNumRangeValue".equals(canonicalItemName) && rangeAllowed != null && "X".equals(rangeAllowed))
				{
					group.add(rawItem);
				}
			}
		}

		return createCompositionGroup(compositionGroup, group);
	}

	private <T extends RawItem> List<CompositionGroup<T>> createCompositionGroup(final CompositionGroup<T> compositionGroup,
			final List<T> group)
	{
		// An empty selection returns an empty list instead of a group with no items.
		if (group.isEmpty())
		{
			return Collections.emptyList();
		}

		final List<CompositionGroup<T>> compositionGroups = Collections
				.singletonList(new CompositionGroup<>(group, compositionGroup.getAttributes(), compositionGroup.getPool()));

		if (LOGGER.isDebugEnabled())
		{
			traceFullRawStorage(compositionGroups, new String[]
			{ "E1CABNM-ATNAM", "E1CABNM-E1CAWNM-ATFLV", });
		}
		return compositionGroups;
	}

	protected String getCanonicalItemType(final ImmutableList<CanonicalAttributeDefinition> attributes)
	{
		// Needs at least one attribute definition, since only the first one is read.
		return attributes.get(0).getCanonicalAttributeModelDefinition().getCanonicalItemMetadata().getItemType();
	}


	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

}
