/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.model;

import com.google.common.collect.ImmutableList;
import com.hybris.datahub.domain.CanonicalAttributeDefinition;
import com.hybris.datahub.runtime.domain.DataHubPool;

import java.util.List;

/**
 * Raw items composed together into the canonical item type of the attribute definitions.
 */
public class CompositionGroup<T extends RawItem>
{
	private final ImmutableList<T> items;
	private final ImmutableList<CanonicalAttributeDefinition> attributes;
	private final DataHubPool pool;

	public CompositionGroup(final List<T> items, final ImmutableList<CanonicalAttributeDefinition> attributes,
			final DataHubPool pool)
	{
		this.items = ImmutableList.copyOf(items);
		this.attributes = attributes;
		this.pool = pool;
	}

	public ImmutableList<T> getItems()
	{
		return items;
	}

	public ImmutableList<CanonicalAttributeDefinition> getAttributes()
	{
		return attributes;
	}

	public DataHubPool getPool()
	{
		return pool;
	}
}
