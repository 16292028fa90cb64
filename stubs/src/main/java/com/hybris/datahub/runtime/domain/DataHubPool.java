/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.runtime.domain;

/**
 * A pool of canonical items; the feed service holds one per name.
 */
public class DataHubPool
{
}
