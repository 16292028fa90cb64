package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;
import com.sap.retail.datahub.saparticle.tools.PublicationGroupingUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link PublicationGroupingHandler} that keeps base articles and variants out of the target types they are not published to
 */
public class VariantArticlePublicationGroupingHandler extends BasePublicationGroupingHandler
{

	private static final Logger LOGGER = LoggerFactory.getLogger(VariantArticlePublicationGroupingHandler.class.getName());

	/**
	 * Must not be null, because isApplicable calls contains on it for every item.
	 */
	private final Set<String> targetItemTypes;

	/**
	 * Constructor
	 */
	public VariantArticlePublicationGroupingHandler(final Set<String> targetItemTypes)
	{
		this.targetItemTypes = targetItemTypes;
	}

	@Override
	protected String getTargetTypeCode()
	{
		return null;
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

	/**
	 * Always returns an empty group, so no item accepted by isApplicable is published to that
	 * target type. Only variants sent to TargetArticle are marked completed, and all other items
	 * keep their status.
	 */
	public <T extends CanonicalItem> List<T> group(final T item, final TargetItemCreationContext context)
	{

		LOGGER.debug("Canonical item {} for article {} is not relevant for target item {}.", item.getType(), item.getField("articleID"), context.getTargetItemTypeCode());

		if ("TargetArticle".equals(context.getTargetItemTypeCode()) && isVariant(item))
		{
			PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, item, canonicalItemService, context);
		}

		return Collections.emptyList();
	}

	/**
	 * Returns true for the combinations that must be kept out: base articles for
	 * TargetVariantArticle and TargetVariantArticleSales, and variants for TargetArticle and TargetArticleSales. Target
	 * types outside the configured set are never matched.
	 */
	@Override
	public <T extends CanonicalItem> boolean isApplicable(final T item, final TargetItemCreationContext context)
	{

		final String targetItemTypeCode = context.getTargetItemTypeCode();

		// Only handle items relevant for the target types listed in this handler
		if (!targetItemTypes.contains(targetItemTypeCode))
		{
			return false;
		}

		// Base articles are not published as variant articles or variant article sales
		if (!isVariant(item))
		{

			if ("TargetVariantArticle".equals(targetItemTypeCode) || "TargetVariantArticleSales".equals(targetItemTypeCode))
			{
				return true;
			}

		}
		// Variants are not published as TargetArticle and TargetArticleSales
		else if (("TargetArticle".equals(targetItemTypeCode) || "TargetArticleSales".equals(targetItemTypeCode)) && isVariant(item))
		{
			return true;
		}

		return false;
	}

	/**
	 * An article is a variant whenever its ID differs from its base article ID. A null
	 * baseArticleID therefore also counts as a variant.
	 */
	protected <T extends CanonicalItem> boolean isVariant(final T item)
	{
		final String articleID = (String) item.getField("articleID");
		final String baseArticleID = (String) item.getField("baseArticleID");

		if (!articleID.equals(baseArticleID))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
