/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.domain;

public enum CompositionStatusType
{
	SUCCESS
}
