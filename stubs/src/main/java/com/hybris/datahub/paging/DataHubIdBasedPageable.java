/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.paging;

/**
 * A page of at most the page size, of the items with an id above the last processed one.
 */
public interface DataHubIdBasedPageable
{
	int getPageSize();

	long getLastProcessedId();
}
