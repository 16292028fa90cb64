package com.sap.retail.datahub.saparticle.composition.grouping;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalAttribute;
import com.sap.retail.datahub.saparticle.exception.InconsistentDataException;
import com.sap.retail.datahub.saparticle.rawitems.RawARTMAS;
import com.sap.retail.datahub.saparticle.tools.ArticleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes all {@link RawItem}s of a generic article, if its variant attributes allow numeric ranges
 * and the raw items do not contain the numeric range fields of the enhanced segments, or if the
 * variant attributes of the generic article cannot be determined.
 *
 */
public class GenericArticleFilterGroupingHandler extends BaseGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GenericArticleFilterGroupingHandler.class.getName());
	private ArticleUtils articleUtils;
	
	public void setArticleUtils(final ArticleUtils articleUtils)
	{
		this.articleUtils = articleUtils;
	}

	/**
	 * Items are walked in order, and the validity check runs again only when the generic article
	 * ID changes. Items of one generic article are therefore expected to be adjacent; an ID that
	 * reappears later is checked again. Items that are not generic articles are always kept.
	 */
	@Override
	public <T extends RawItem> List<CompositionGroup<T>> group(final CompositionGroup<T> compositionGroup)
	{
		String genericArticleIDGroup = "";
		final List<T> rawItemList = new ArrayList<>();
		boolean invalid = false;
				
		for (final T rawItem : compositionGroup.getItems())
		{
			final RawARTMAS rawArtmas = new RawARTMAS(rawItem); 
			
			if (rawArtmas.isGenericArticle())
			{
				if (!genericArticleIDGroup.equals(rawArtmas.getArticleID()))
				{
					genericArticleIDGroup = rawArtmas.getArticleID();
					invalid = isInvalid(rawArtmas);	
				}
				
				if (invalid)
				{
					continue;
				}
			}
			
			rawItemList.add(rawItem);
		}
		
		// No group is returned when every item was removed.
		if (rawItemList.isEmpty())
		{
			return Collections.emptyList();
		}
		
		final List<CompositionGroup<T>> compositionGroupList = 
				Collections.singletonList(
						new CompositionGroup<>(
								rawItemList,
								compositionGroup.getAttributes(),
								compositionGroup.getPool()));
				
		// Traces the incoming group, including the removed items, rather than the filtered result.
		if (LOGGER.isDebugEnabled())
		{
			//CHECKSTYLE:OFF
			traceFullRawStorage(compositionGroup, new String[] {"E1BPE1MATHEAD-MATERIAL", 
																"E1BPE1AUSPRT-MATERIAL",
																"E1BPE1MATHEAD-MATL_CAT",
																"E1BPE1MATHEAD-CHAR_PROF",
																"E1BPE1AUSPRT-CHAR_NAME",
																"E1BPE1AUSPRT-CHAR_VALUE",
																"E1BPE1AUSPRT-CHAR_VAL_DEPENDENCY_CODE"});
			
		}
		
		return compositionGroupList;
	}
	
	/**
	 * Checks whether the given raw item contains the numeric range fields of the enhanced AUSPRT segment.
	 * Subclasses may override this check.
	 * @param rawArtmas the current raw item processed by this grouping handler
	 * @return <code>true</code> if the raw data contains a dependency code, otherwise <code>false</code>
	 */
	protected boolean containsRawItemNumericRangeFields(final RawARTMAS rawArtmas) 
	{
		return rawArtmas.getDependencyCode() != null && !rawArtmas.getDependencyCode().isEmpty();
	}
		
	/**
	 * An article is invalid when numeric ranges are allowed but the raw item has no dependency
	 * code, or when its variant attributes cannot be read. The InconsistentDataException is logged
	 * and not rethrown.
	 */
	private boolean isInvalid(final RawARTMAS rawArtmas)
	{
		boolean invalid = false;
		try 
		{
			final List<CanonicalItem> variantAttributes =	articleUtils.getVariantAttributes(rawArtmas.getProfileID());
			
			// In this case no variant of the generic article must be transfered
			if (areNumericRangesAllowed(variantAttributes) && !containsRawItemNumericRangeFields(rawArtmas))
			{
				LOGGER.error("Generic article {} cannot be composed to canonical items due to not supported variant "
						+ "attribute types. Numeric ranges for variant attributes are only supported, if ARTMAS supports "
						+ "the enhanced AUSPRT segment (see note 2269467). ", rawArtmas.getArticleID());
				invalid = true;
			}
		} 
		catch (final InconsistentDataException e) 
		{
			LOGGER.warn(e.getMessage());
			LOGGER.warn("Generic article {} cannot be composed to canonical items.", rawArtmas.getArticleID());
			
			invalid = true;
		}
		
		return invalid;
	}
	
	private boolean areNumericRangesAllowed(final List<CanonicalItem> variantAttributes)
	{
		for (final CanonicalItem item : variantAttributes)
		{
			final CanonicalAttribute attribute = new CanonicalAttribute(item);
			// Only the exact value "X" counts as ranges allowed. Null and any other value do not.
			if (attribute.getRangesAllowed() != null && attribute.getRangesAllowed().equals("X"))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}
}
