/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.service;

import com.hybris.datahub.domain.CompositionStatusType;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.model.CanonicalItemPublicationStatusDetail;
import com.hybris.datahub.paging.DataHubIdBasedPageable;
import com.hybris.datahub.paging.DataHubPage;
import com.hybris.datahub.runtime.domain.CanonicalItemPublicationStatusType;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.runtime.domain.TargetSystemPublication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keeps the canonical items of each pool in memory and answers from them. Every item put into a
 * pool counts as composed with status SUCCESS.
 */
public class CanonicalItemService
{
	private final Map<DataHubPool, List<CanonicalItem>> itemsByPool = new HashMap<>();
	private final Map<CanonicalItem, Map<TargetSystemPublication, PublicationStatus>> publicationStatuses = new HashMap<>();

	/**
	 * The publication status recorded for a canonical item.
	 */
	public record PublicationStatus(CanonicalItemPublicationStatusType type, CanonicalItemPublicationStatusDetail detail,
			String message)
	{
	}

	/**
	 * Puts a composed canonical item into a pool.
	 */
	public synchronized void addItem(final DataHubPool pool, final CanonicalItem item)
	{
		itemsByPool.computeIfAbsent(pool, p -> new ArrayList<>()).add(item);
	}

	/**
	 * @return the newest item of the type in the pool whose fields equal every key, or null
	 */
	public synchronized CanonicalItem findLatestValidItem(final String type, final Map<String, String> keys,
			final DataHubPool pool)
	{
		return itemsOfType(pool, type)
				.filter(item -> keys.entrySet().stream().allMatch(key -> Objects.equals(item.getField(key.getKey()), key.getValue())))
				.max(Comparator.comparingLong(CanonicalItem::getId)).orElse(null);
	}

	/**
	 * @return by id, at most a page size of the items of the type and status whose id is above the
	 *         last processed one
	 */
	public synchronized DataHubPage<CanonicalItem> findCanonicalItems(final DataHubPool pool, final String type,
			final DataHubIdBasedPageable pageable, final CompositionStatusType[] statuses)
	{
		if (!Arrays.asList(statuses).contains(CompositionStatusType.SUCCESS))
		{
			return new DataHubPage<>(Collections.emptyList());
		}
		return new DataHubPage<>(itemsOfType(pool, type).filter(item -> item.getId() > pageable.getLastProcessedId())
				.sorted(Comparator.comparingLong(CanonicalItem::getId)).limit(pageable.getPageSize()).collect(Collectors.toList()));
	}

	public synchronized void setTargetSystemPublicationStatus(final CanonicalItem item, final TargetSystemPublication publication,
			final CanonicalItemPublicationStatusType type, final CanonicalItemPublicationStatusDetail detail, final String message)
	{
		publicationStatuses.computeIfAbsent(item, i -> new HashMap<>()).put(publication, new PublicationStatus(type, detail, message));
	}

	/**
	 * @return the status last set for the item in the publication, or null
	 */
	public synchronized PublicationStatus getTargetSystemPublicationStatus(final CanonicalItem item,
			final TargetSystemPublication publication)
	{
		return publicationStatuses.getOrDefault(item, Collections.emptyMap()).get(publication);
	}

	private Stream<CanonicalItem> itemsOfType(final DataHubPool pool, final String type)
	{
		return itemsByPool.getOrDefault(pool, Collections.emptyList()).stream().filter(item -> type.equals(item.getType()));
	}
}
