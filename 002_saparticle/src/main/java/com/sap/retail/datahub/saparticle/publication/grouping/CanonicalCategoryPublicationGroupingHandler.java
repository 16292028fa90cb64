/*
 * Publishes each canonical category as a group holding just that category. When its
 * merchandiseType is "2", any non-empty categoryParent is cleared on the item itself before it is
 * added. The target type code comes from the constructor, and the logging hooks wrap the grouping
 * on entry and exit.
 */
package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link PublicationGroupingHandler} for canonical categories
 */
public class CanonicalCategoryPublicationGroupingHandler extends BasePublicationGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(CanonicalCategoryPublicationGroupingHandler.class.getName());

	private final String targetTypeCode;

	/**
	 * Constructor
	 */
	public CanonicalCategoryPublicationGroupingHandler(final String targetType)
	{
		// A null target type is stored as an empty string, so getTargetTypeCode never returns
		// null.
		this.targetTypeCode = targetType != null ? targetType : "";
	}

	@Override
	protected String getTargetTypeCode()
	{
		return targetTypeCode;
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

	public <T extends CanonicalItem> List<T> group(final T canonicalCategory, final TargetItemCreationContext context)
	{
		logGroupEntering(canonicalCategory, context);
		final List<T> publicationGroup = new ArrayList<T>();

		final String merchandiseType = (String) canonicalCategory.getField("merchandiseType");

		// merchandise type 2 marks a characteristic profile, which is published without a parent category
		if ("2".equals(merchandiseType)) {
			final String categoryParent = (String) canonicalCategory.getField("categoryParent");
			// Only a non-empty parent is cleared and logged; a null or empty parent is left
			// untouched and nothing is logged.
			if (categoryParent != null && !categoryParent.isEmpty())
			{
				// The field is cleared on the canonical item passed in, not on a copy, so the
				// published category carries no parent.
				canonicalCategory.setField("categoryParent", null);
				final String categoryID = (String) canonicalCategory.getField("categoryID");
				LOGGER.debug("Set parent category {} of characteristic profile {} to null since they actually have no parents.", categoryParent, categoryID);
			}

		}

		// The category is added whatever its merchandise type, so the returned group always holds
		// exactly this one item.
		publicationGroup.add(canonicalCategory);
		logGroupExiting(publicationGroup, canonicalCategory, context);
		return publicationGroup;
	}
}
