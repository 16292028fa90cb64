/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;

import java.util.List;

/**
 * Splits or filters a composition group; the host runs every applicable handler in order.
 */
public interface GroupingHandler
{
	<T extends RawItem> List<CompositionGroup<T>> group(CompositionGroup<T> compositionGroup);

	<T extends RawItem> boolean isApplicable(CompositionGroup<T> compositionGroup);

	int getOrder();
}
