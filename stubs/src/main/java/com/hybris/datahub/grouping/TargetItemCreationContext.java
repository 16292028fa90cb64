/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.grouping;

import com.hybris.datahub.runtime.domain.TargetSystemPublication;

/**
 * The target item type being created and the publication it belongs to.
 */
public class TargetItemCreationContext
{
	private final String targetItemTypeCode;
	private final TargetSystemPublication targetSystemPublication;

	public TargetItemCreationContext(final String targetItemTypeCode, final TargetSystemPublication targetSystemPublication)
	{
		this.targetItemTypeCode = targetItemTypeCode;
		this.targetSystemPublication = targetSystemPublication;
	}

	public String getTargetItemTypeCode()
	{
		return targetItemTypeCode;
	}

	public TargetSystemPublication getTargetSystemPublication()
	{
		return targetSystemPublication;
	}
}
