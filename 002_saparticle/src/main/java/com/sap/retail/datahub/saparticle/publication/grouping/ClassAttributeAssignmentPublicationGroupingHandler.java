/*
 * Decides whether an attribute-to-category relation is published to its classifying category. A
 * relation whose relevance equals the variant indicator is marked as publication-completed through
 * PublicationGroupingUtils and yields an empty group. Any other relation, including one with a
 * null relevance, is returned alone in a one-item group. The canonicalItemService used for the
 * status update is an inherited field of the base handler.
 */
package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.tools.PublicationGroupingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link PublicationGroupingHandler} for canonical attribute category relation to classification category relationship publication
 */
public class ClassAttributeAssignmentPublicationGroupingHandler extends BasePublicationGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ClassAttributeAssignmentPublicationGroupingHandler.class.getName());

	private final String targetTypeCode;

	/**
	 * Constructor
	 */
	public ClassAttributeAssignmentPublicationGroupingHandler(final String targetType)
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

	public <T extends CanonicalItem> List<T> group(final T canonicalAttributeCategoryRelation, final TargetItemCreationContext context)
	{
		logGroupEntering(canonicalAttributeCategoryRelation, context);
		final List<T> publicationGroup = new ArrayList<T>();

		final String relevance = (String) canonicalAttributeCategoryRelation.getField("relevance");
		// The constant comes first in equals, so a null relevance simply fails the test and the
		// relation is published.
		if (SaparticleConstants.RELEVANT_FOR_VARIANT_INDICATOR.equals(relevance)) {
			final String attributeID = (String) canonicalAttributeCategoryRelation.getField("attributeID");
			LOGGER.debug("Attribute {} is relevant for variant characteristics and therefore not added to classifying category.", attributeID);
			// The item is marked completed before the empty list is returned, so a relation that
			// is skipped here is still closed for this publication.
			PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, canonicalAttributeCategoryRelation, canonicalItemService, context);
			logGroupExiting(Collections.emptyList(), canonicalAttributeCategoryRelation, context);
			return Collections.emptyList();
		}

		// Non-variant relations pass through unchanged as a single-item group.
		publicationGroup.add(canonicalAttributeCategoryRelation);
		logGroupExiting(publicationGroup, canonicalAttributeCategoryRelation, context);
		return publicationGroup;
	}
}
