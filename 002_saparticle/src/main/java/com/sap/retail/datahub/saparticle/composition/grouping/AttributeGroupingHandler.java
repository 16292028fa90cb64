package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;
import com.sap.retail.datahub.saparticle.tools.LanguageSapCodeToIsoCodeMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups all raw items of an attribute into a single composition group.<BR>
 * Where an item has no attribute value, the value from the function module is copied into it<BR>
 */
public class AttributeGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AttributeGroupingHandler.class.getName());

	protected LanguageSapCodeToIsoCodeMapper languageCodeMapper;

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

	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		final List<T> group = new ArrayList<>();

		// Every item is kept. The function module copy only fills gaps and changes the item in
		// place before it is grouped.
		for (final T rawItem : compositionGroup.getItems())
		{
			handleFunctionModuleValue(rawItem);
			group.add(rawItem);
		}

		// This is empty only when the incoming group has no items.
		if (group.isEmpty())
		{
			return Collections.emptyList();
		}

		final List<CompositionGroup<T>> compositionGroups = Collections
				.singletonList(new CompositionGroup<>(group, compositionGroup.getAttributes(), compositionGroup.getPool()));

		if (LOGGER.isDebugEnabled())
		{
			traceFullRawStorage(compositionGroups, new String[]
			{ "E1CABNM-ATNAM", "E1CABNM-E1CAWNM-ATWRT", });
		}
		return compositionGroups;
	}

	/**
	 * Copies the function module value, its sort position and its description into the attribute value fields when the
	 * attribute value is empty.
	 *
	 * @param rawItem
	 *           instance of {@link RawItem}
	 *
	 */
	private void handleFunctionModuleValue(final RawItem rawItem)
	{
		String attributeValue = (String) rawItem.getField("E1CABNM-E1CAWNM-ATWRT");
		final String attributeValueFM = (String) rawItem.getField("E1CABNM-E1RTVALUEHEAD-E1RTVALUE-ATWRT");

		// An existing attribute value always wins. Copying happens only when it is null or empty
		// and the function module value is non-empty; otherwise the item is left unchanged.
		if ((attributeValue == null || attributeValue.isEmpty()) && attributeValueFM != null && !attributeValueFM.isEmpty())
		{
			rawItem.setField("E1CABNM-E1CAWNM-ATWRT", attributeValueFM);
			// The sort position is copied together with the value, even when the function module
			// row has none.
			rawItem.setField("E1CABNM-E1CAWNM-ATZHL", rawItem.getField("E1CABNM-E1RTVALUEHEAD-E1RTVALUE-SRTPO"));
			final String languageIsoCode = this.languageCodeMapper
					.getIsoLanguageCode((String) rawItem.getField("E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT-LANGUAGE"));
			// Language and description are copied only as a pair, and only when the language maps
			// to an ISO code; otherwise the item gets the value and sort position but no text.
			if (languageIsoCode != null)
			{
				rawItem.setField("E1CABNM-E1CAWNM-E1CAWTM-SPRAS_ISO", languageIsoCode);
				rawItem.setField("E1CABNM-E1CAWNM-E1CAWTM-ATWTB",
						rawItem.getField("E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT-DESCRIPTION"));
			}
		}

	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

}
