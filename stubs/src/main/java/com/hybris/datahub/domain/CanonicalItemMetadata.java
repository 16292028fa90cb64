/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.domain;

public class CanonicalItemMetadata
{
	private final String itemType;

	public CanonicalItemMetadata(final String itemType)
	{
		this.itemType = itemType;
	}

	public String getItemType()
	{
		return itemType;
	}
}
