/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.paging;

import java.util.List;

public class DataHubPage<T>
{
	private final List<T> content;

	public DataHubPage(final List<T> content)
	{
		this.content = content;
	}

	public List<T> getContent()
	{
		return content;
	}
}
