/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.domain;

/**
 * An attribute of the canonical item type being composed.
 */
public class CanonicalAttributeDefinition
{
	private final CanonicalAttributeModelDefinition canonicalAttributeModelDefinition;

	public CanonicalAttributeDefinition(final CanonicalAttributeModelDefinition canonicalAttributeModelDefinition)
	{
		this.canonicalAttributeModelDefinition = canonicalAttributeModelDefinition;
	}

	public CanonicalAttributeModelDefinition getCanonicalAttributeModelDefinition()
	{
		return canonicalAttributeModelDefinition;
	}
}
