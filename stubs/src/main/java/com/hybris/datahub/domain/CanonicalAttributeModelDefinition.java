/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.domain;

public class CanonicalAttributeModelDefinition
{
	private final CanonicalItemMetadata canonicalItemMetadata;

	public CanonicalAttributeModelDefinition(final CanonicalItemMetadata canonicalItemMetadata)
	{
		this.canonicalItemMetadata = canonicalItemMetadata;
	}

	public CanonicalItemMetadata getCanonicalItemMetadata()
	{
		return canonicalItemMetadata;
	}
}
