/*
 * Passes each group through unchanged and uses the applicability check to dump the group's raw
 * items to the debug log. Applicability comes from the base class; only when it holds and debug
 * logging is on does the handler write the composition group title and a trace of the configured
 * rawItemAttributes.
 */
package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TraceAllGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TraceAllGroupingHandler.class.getName());
	
	/**
	 * Columns for the trace; they must be set when debug logging is on, since the header loop
	 * iterates over them.
	 */
	protected Collection<String> rawItemAttributes;
	
	public void setRawItemAttributes(final  Collection<String> rawItemAttributes)
	{
		this.rawItemAttributes = rawItemAttributes;
	}
	
	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		return Collections.singletonList(compositionGroup);
	}
	
	@Override
	public <T extends RawItem> boolean isApplicable(final CompositionGroup<T> compositionGroup)
	{
		if (super.isApplicable(compositionGroup))
		{
			if (LOGGER.isDebugEnabled())
			{
				writeToLog("Composition Group: " + compositionGroup.getAttributes().get(0).
						getCanonicalAttributeModelDefinition().getCanonicalItemMetadata().getItemType());

				traceFullRawStorage(compositionGroup, rawItemAttributes);
			}
			
			return true;
		}
		
		return false;
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}
}
