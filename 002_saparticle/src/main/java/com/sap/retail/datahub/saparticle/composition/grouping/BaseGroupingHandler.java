/*
 * Shared base for grouping handlers: it decides whether a handler applies from a group's first raw
 * item and first attribute, and gives subclasses a debug trace that prints raw items as a
 * fixed-width table. Configuration must set the raw item type and the canonical item types through
 * the required setters before isApplicable is called. All trace overloads funnel into the
 * list-and-collection form, which writes a title per group, a header from writeGroupHeader, then
 * one row per item built from fixlen cells. Each subclass supplies the logger through getLogger.
 */
package com.sap.retail.datahub.saparticle.composition.grouping;

import com.google.common.collect.ImmutableList;
import com.hybris.datahub.domain.CanonicalAttributeDefinition;
import com.hybris.datahub.grouping.GroupingHandler;
import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Required;

public abstract class BaseGroupingHandler implements GroupingHandler {
	/**
	 * Length of fixed columns for the logging
	 */	
	protected int columnLength = 16;
	
	protected int order;
	
	/**
	 * Raw item type 
	 */
	protected String rawItemType;
	
	/**
	 * Canonical model items types
	 */
	protected Collection<String> canonicalItemTypeCodes;

	public BaseGroupingHandler()
	{
		super();
		
		order = 3; // default value
	}
	
	public void setOrder(final int order)	{
		this.order = order;
	}
		
	@Required
	public void setRawItemType(final String rawItemTypeString)	{
		rawItemType = rawItemTypeString;
	}
	
	@Required
	public void setCanonicalItemTypes(final Collection<String> canonicalItemTypes)
	{
		canonicalItemTypeCodes = canonicalItemTypes;
	}
	
	protected abstract Logger getLogger();
	
	@Override
	public <T extends RawItem> boolean isApplicable(final CompositionGroup<T> compositionGroup)
	{
		// These asserts run only when the JVM enables assertions; otherwise an empty item or
		// attribute list reaches get(0) below and throws.
		assert compositionGroup != null;
		final ImmutableList<T> items = compositionGroup.getItems();
		assert items != null;
		assert !items.isEmpty();
		final ImmutableList<CanonicalAttributeDefinition> attributes = compositionGroup.getAttributes();
		assert attributes != null;
		assert !attributes.isEmpty();
		
		// Only the first item and the first attribute are inspected, so the whole group is
		// accepted or rejected on their types.
		if (!rawItemType.equals(items.get(0).getType()))
		{
			return false;
		}
		if (!canonicalItemTypeCodes.contains(attributes.get(0).getCanonicalAttributeModelDefinition().getCanonicalItemMetadata().getItemType()))
		{
			return false;
		}
		return true;
	}
	
	@Override
	public int getOrder()
	{
		return (order);
	}

	protected <T extends RawItem> void traceFullRawStorage(final CompositionGroup<T> compositionGroup, final String[] rawItemAttributes)
	{
		// The array and single-group overloads wrap their arguments into a list and an ArrayList,
		// so all tracing runs through the last overload.
		traceFullRawStorage(Collections.singletonList(compositionGroup), new ArrayList<>(Arrays.asList(rawItemAttributes)));
	}

	protected <T extends RawItem> void traceFullRawStorage(final List<CompositionGroup<T>> compositionGroups, final String[] rawItemAttributes)
	{
		traceFullRawStorage(compositionGroups, new ArrayList<>(Arrays.asList(rawItemAttributes)));
	}
	
	protected <T extends RawItem> void traceFullRawStorage(final CompositionGroup<T> compositionGroup, final Collection<String> rawItemAttributes)
	{
		traceFullRawStorage(Collections.singletonList(compositionGroup), rawItemAttributes);
	}

	protected <T extends RawItem> void traceFullRawStorage(final List<CompositionGroup<T>>  compositionGroups, final Collection<String> rawItemAttributes)
	{
		// The table is built only when debug logging is on, so no log strings are assembled
		// otherwise.
		if (getLogger().isDebugEnabled())
		{
			writeToLog("Processed with Order: " + getOrder());
			int groupCounter = 0;
			for(final CompositionGroup<T> compositionGroup :  compositionGroups)
			{
				groupCounter++;
				if (compositionGroup.getAttributes().size() > 0)
				{
					writeToLog("Group (" + groupCounter + ") for " + compositionGroup.getAttributes().get(0).
							getCanonicalAttributeModelDefinition().getCanonicalItemMetadata().getItemType() + ":");
				}
				
				writeGroupHeader(rawItemAttributes);
				for (final T rawItem : compositionGroup.getItems())
				{
					final String itemType = rawItem.getType();
					// An item whose type is not a suffix of the configured raw item type is logged
					// as a note instead of a row, so fields are read only from items of the
					// expected type.
					if (!rawItemType.endsWith(itemType))
					{
						writeToLog("<No " + rawItemType + 
								" but a " + itemType + ">");
					}
					else
					{
						final StringBuilder logString = new StringBuilder().append("| ");
						for (final String rawItemAttribute : rawItemAttributes)
						{
							logString.append(fixlen((String) rawItem.getField(rawItemAttribute)));
						}
						writeToLog(logString.toString());
					}
				}
				
				writeToLog("");
			}
		}
	}
	
	protected void writeGroupHeader(final Collection<String> rawItemAttributes)
	{
		if (getLogger().isDebugEnabled())
		{
			final StringBuilder logString = new StringBuilder().append("| ");
			final StringBuilder separator = new StringBuilder().append("|");
			
			for (final String rawItemAttribute : rawItemAttributes)
			{
				logString.append(fixlen(rawItemAttribute,true));
				separator.append('-');
				
				// Each column adds 18 dashes and a bar. With columnLength 16 this matches a row
				// cell of 16 padded characters plus one space and its bar, so header, separator
				// and rows line up.
				for (int i = 1; i <= columnLength; i++)
				{
					separator.append('-');
				}
				separator.append("-|");
			}

			writeToLog(logString.toString());
			writeToLog(separator.toString());
		}
	}
	
	protected void writeToLog(final String text)
	{
		getLogger().debug(text);
	}
	
	protected String fixlen(final String value)
	{
		return fixlen(value, false);
	}
	
	/**
	 * Pads or cuts a value to a cell of columnLength + 1 characters followed by "| ". With 16,
	 * "ABC" gets 14 spaces (16 - 3 + 1) for 17 characters; a 20-character value keeps its first 16
	 * characters plus one space; null prints as an empty padded cell.
	 */
	protected String fixlen(final String value, final boolean header)
	{
		int length = columnLength;
		int vallength;
		String fixlenval = value;
		
		if (fixlenval == null)
		{
			vallength = 0;
			fixlenval = "";
		}
		else
		{	
			// Header names drop "E1BPE1" and shorten "RT-" to "-", then keep their last 16
			// characters, so the end of a long name survives rather than its start.
			if (header)
			{
				fixlenval = fixlenval.replace("E1BPE1", "");
				fixlenval = fixlenval.replace("RT-", "-");
				if (fixlenval.length() > length)
				{
					fixlenval = fixlenval.substring(fixlenval.length() - length);
				}
			}
			vallength = fixlenval.length(); 
		}
		
		final StringBuilder result;
		
		if (length >= vallength)
		{
			final int fixlen = length - vallength + 1;
			result = new StringBuilder(fixlenval).append(fixlen == 0 ? "" : String.format("%" + fixlen + "s", ""));	
		}
		else
		{
			result = new StringBuilder(fixlenval.substring(0, length) + " ");
		}
		
		result.append("| ");
		
		return result.toString();
	}
}
