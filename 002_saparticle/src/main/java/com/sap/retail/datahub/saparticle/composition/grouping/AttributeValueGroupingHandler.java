/*
 * Splits the raw items of a composition group into one composition group per attribute value,
 * taken from E1CABNM-E1CAWNM-ATWRT. When that value is empty, the value from
 * E1CABNM-E1RTVALUEHEAD-E1RTVALUE-ATWRT is used instead, and it is also copied into the item
 * together with its sort position and text. Grouping happens in a map keyed by the chosen value.
 * Each map entry then becomes a group that shares the input's attributes and pool. The language
 * mapper must be set before group handles any item that falls back this way.
 */
package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;
import com.sap.retail.datahub.saparticle.tools.LanguageSapCodeToIsoCodeMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeValueGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AttributeValueGroupingHandler.class.getName());

	/**
	 * Sets the <code>LanguageCodeMapper</code>.
	 *
	 * @param languageCodeMapper
	 *           <code>LanguageCodeMapper</code> instance
	 */
	public void setLanguageCodeMapper(final LanguageSapCodeToIsoCodeMapper languageCodeMapper)
	{
		this.languageCodeMapper = languageCodeMapper;
	}

	/**
	 * Turns the fallback language code into the ISO code stored on the item. When it returns null,
	 * no text is copied.
	 */
	protected LanguageSapCodeToIsoCodeMapper languageCodeMapper;

	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final Map<String, List<T>> groupMap = new HashMap<>();

		for (final T rawItem : compositionGroup.getItems())
		{
			String attributeValue = (String) rawItem.getField("E1CABNM-E1CAWNM-ATWRT");
			String attributeValueFM = null;
			// attributeValue is reassigned even when the fallback is null or empty, so the key can
			// become null or "". All items with no value in either field then share one group,
			// which HashMap permits for a null key.
			if (attributeValue == null || attributeValue.isEmpty())
			{
				// take attribute value from Function Module
				attributeValue = attributeValueFM = (String) rawItem.getField("E1CABNM-E1RTVALUEHEAD-E1RTVALUE-ATWRT");
				if (attributeValueFM != null && !attributeValueFM.isEmpty())
				{
					// The copy runs only for a non-empty fallback, so later readers of ATWRT see
					// the value the item was grouped under.
					copyFMCheckValues(rawItem, attributeValueFM);
				}
			}
			// Example: items with values "RED", "BLUE" and "RED" produce two groups, and the "RED"
			// group holds two items in input order.
			putGroupIfAbsent(groupMap, attributeValue);
			final List<T> group = groupMap.get(attributeValue);
			group.add(rawItem);
		}

		final List<CompositionGroup<T>> compositionGroups = buildCompositionGroups(compositionGroup, groupMap);

		if (LOGGER.isDebugEnabled())
		{
			traceFullRawStorage(compositionGroups, new String[]
			{ "E1CABNM-ATNAM", "E1CABNM-E1CAWNM-ATWRT", "E1CABNM-E1CAWNM-E1CAWTM-ATWTB", "E1CABNM-E1CAWNM-E1CAWTM-SPRAS_ISO" });
		}
		return compositionGroups;
	}

	private <T extends RawItem> List<CompositionGroup<T>> buildCompositionGroups(final CompositionGroup<T> compositionGroup,
			final Map<String, List<T>> groupMap)
	{
		// The map is empty only when the input group had no items.
		if (groupMap.isEmpty())
		{
			return Collections.emptyList();
		}

		final List<CompositionGroup<T>> compositionGroups = new ArrayList<>();

		// Groups come out in HashMap iteration order, which need not follow input order.
		for (final List<T> group : groupMap.values())
		{
			compositionGroups.add(new CompositionGroup<>(group, compositionGroup.getAttributes(), compositionGroup.getPool()));
		}
		return compositionGroups;
	}


	/**
	 * Overwrites ATWRT with the fallback value and ATZHL with its SRTPO. The language and
	 * description fields are set only when the language maps to an ISO code, so an unmapped
	 * language leaves the existing text fields as they were.
	 */
	private <T extends RawItem> void copyFMCheckValues(final T rawItem, final String attributeValueFM)
	{
		rawItem.setField("E1CABNM-E1CAWNM-ATWRT", attributeValueFM);
		rawItem.setField("E1CABNM-E1CAWNM-ATZHL", rawItem.getField("E1CABNM-E1RTVALUEHEAD-E1RTVALUE-SRTPO"));
		final String languageIsoCode = this.languageCodeMapper
				.getIsoLanguageCode((String) rawItem.getField("E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT-LANGUAGE"));
		if (languageIsoCode != null)
		{
			rawItem.setField("E1CABNM-E1CAWNM-E1CAWTM-SPRAS_ISO", languageIsoCode);
			rawItem.setField("E1CABNM-E1CAWNM-E1CAWTM-ATWTB",
					rawItem.getField("E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT-DESCRIPTION"));
		}
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}


	/**
	 * Creates an empty list the first time a key is seen, so the caller's get never returns null.
	 */
	private <T extends RawItem> void putGroupIfAbsent(final Map<String, List<T>> groupMap, final String groupKey)
	{
		if (!groupMap.containsKey(groupKey))
		{
			groupMap.put(groupKey, new ArrayList<T>());
		}
	}

}
