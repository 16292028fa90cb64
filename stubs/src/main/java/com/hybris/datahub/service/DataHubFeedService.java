/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.service;

import com.hybris.datahub.runtime.domain.DataHubPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one pool per name, made when the name is first asked for.
 */
public class DataHubFeedService
{
	private final Map<String, DataHubPool> pools = new HashMap<>();

	public synchronized DataHubPool findPoolByName(final String poolName)
	{
		return pools.computeIfAbsent(poolName, name -> new DataHubPool());
	}
}
