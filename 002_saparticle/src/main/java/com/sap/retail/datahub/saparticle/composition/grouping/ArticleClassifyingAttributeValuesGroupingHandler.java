/*
 * Keeps only the raw items of a composition group that describe a characteristic value of the
 * item's own E1BPE1MATHEAD-MATERIAL, and returns them as a single composition group. Each item is
 * tested independently in one pass, and the result reuses the input group's attributes and pool.
 * Items whose dependency code marks a numeric range are logged as errors and dropped. When nothing
 * passes, an empty list is returned, so no group goes on to composition.
 */
package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executes filtering of raw items for classifying attribute values<BR>
 */
public class ArticleClassifyingAttributeValuesGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ArticleClassifyingAttributeValuesGroupingHandler.class.getName());

	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final List<T> group = new ArrayList<>();
		for (final T rawItem : compositionGroup.getItems())
		{
			boolean groupItem = false;
			final String charName = (String) rawItem.getField("E1BPE1AUSPRT-CHAR_NAME");
			final String articleId = (String) rawItem.getField("E1BPE1AUSPRT-MATERIAL");
			final String baseArticleId = (String) rawItem.getField("E1BPE1MATHEAD-MATERIAL");
			final String rangeCode = (String) rawItem.getField("E1BPE1AUSPRT-CHAR_VAL_DEPENDENCY_CODE");

			// The item is kept only when its E1BPE1AUSPRT-MATERIAL equals its
			// E1BPE1MATHEAD-MATERIAL and the characteristic name does not start with '!'. The null
			// check on articleId comes first, so equals is never called on null.
			if (articleId != null && articleId.equals(baseArticleId) && charName.charAt(0) != '!')
			{
				// Range values are dropped rather than grouped, so an attribute that has only
				// range values yields no group at all.
				if (isRange(rangeCode))
				{
					LOGGER.error("Numeric value range for characteristics is not supported for attribute {}.", charName);
				}
				else
				{
					groupItem = true;
				}
			}

			if (groupItem)
			{
				group.add(rawItem);
			}
		}
		if (group.isEmpty())
		{
			return Collections.emptyList();
		}

		final List<CompositionGroup<T>> compositionGroups = Collections
				.singletonList(new CompositionGroup<>(group, compositionGroup.getAttributes(), compositionGroup.getPool()));

		// The guard skips building the field-name array and the trace when debug logging is off.
		if (LOGGER.isDebugEnabled())
		{
			traceFullRawStorage(compositionGroups, new String[]
			{ "E1BPE1AUSPRT-MATERIAL", "E1BPE1MATHEAD-MATERIAL", "E1BPE1AUSPRT-CHAR_NAME", "E1BPE1AUSPRT-CHAR_VALUE" });
		}
		return compositionGroups;
	}

	/**
	 * Dependency codes 2 to 5 count as a range: "3" is a range, "1" and "6" are not; a missing,
	 * blank or non-numeric code is never a range.
	 */
	private boolean isRange(final String rangeCode)
	{
		boolean isRange = false;

		// NumberUtils.toInt returns 0 for text it cannot parse, so such codes fall below the lower
		// bound.
		if (rangeCode != null && (NumberUtils.toInt(rangeCode) > 1 && NumberUtils.toInt(rangeCode) < 6))
		{
			isRange = true;
		}
		return isRange;
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}
}
