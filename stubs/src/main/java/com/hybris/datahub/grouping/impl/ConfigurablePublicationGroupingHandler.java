/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.grouping.impl;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;

import java.util.List;

/**
 * Returns the canonical items to publish for one canonical item and target item type.
 */
public abstract class ConfigurablePublicationGroupingHandler
{
	public abstract <T extends CanonicalItem> List<T> group(T item, TargetItemCreationContext context);

	public abstract <T extends CanonicalItem> boolean isApplicable(T item, TargetItemCreationContext context);
}
