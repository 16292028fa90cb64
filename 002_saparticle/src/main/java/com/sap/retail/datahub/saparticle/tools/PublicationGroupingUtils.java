package com.sap.retail.datahub.saparticle.tools;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.model.CanonicalItemPublicationStatusDetail;
import com.hybris.datahub.runtime.domain.CanonicalItemPublicationStatusType;
import com.hybris.datahub.runtime.domain.TargetSystemPublication;
import com.hybris.datahub.service.CanonicalItemService;

import org.slf4j.Logger;

/**
 * <p>
 * The util class contains a set of helper methods to be used by the PublicationGrouper event registered for different
 * DataHub canonical types.
 * </p>
 */
public class PublicationGroupingUtils
{

    /**
     * Sets the target system publication status of the canonical item passed as a parameter to SUCCESS (INCOMPLETE)
     * for the target system publication of the given context. Does nothing if no context is given.
     * <p/>
     *
     * @param logger
     * @param canonicalItem the canonical item which status is to be set
     * @param canonicalItemService the {@link CanonicalItemService} which must be passed to the PublicationGrouper via
     *            the spring context xml
     * @param targetItemCreationContext the context of the target item currently being processed
     */
    public static void setPublicationStatusCompleted(final Logger logger, final CanonicalItem canonicalItem, final CanonicalItemService canonicalItemService, final TargetItemCreationContext targetItemCreationContext)
    {
        // Without a context there is no target system publication to update. The item is left
        // untouched and nothing is logged.
        if (targetItemCreationContext == null)
        {
            return;
        }

        final TargetSystemPublication targetSystemPublication = targetItemCreationContext.getTargetSystemPublication();

        // Once a context is given, the logger and canonical item are dereferenced here, so both
        // must be non-null.
        logger.debug("{} ({}): Disable target item {} by setting publication status SUCCESS(INCOMPLETE).", canonicalItem.getType(),
                canonicalItem.getIntegrationKey(), targetItemCreationContext.getTargetItemTypeCode());
        // This sets SUCCESS with detail INCOMPLETE. setPublicationStatusInComplete differs only in
        // using FAILURE and in its log text.
        canonicalItemService.setTargetSystemPublicationStatus(canonicalItem, targetSystemPublication,
                CanonicalItemPublicationStatusType.SUCCESS, CanonicalItemPublicationStatusDetail.INCOMPLETE, null);
    }

    /**
     * <p>
     * Sets the target system publication status of the canonical item passed as a parameter to FAILURE (INCOMPLETE)
     * for the target system publication of the given context. Does nothing if no context is given.
     * </p>
     *
     * @param logger
     * @param canonicalItem the canonical item which publication status is to be set
     * @param canonicalItemService the {@link CanonicalItemService} which must be passed to the PublicationGrouper via
     *            the spring context xml
     * @param targetItemCreationContext the context of the target item currently being processed
     */
    public static void setPublicationStatusInComplete(final Logger logger, final CanonicalItem canonicalItem, final CanonicalItemService canonicalItemService, final TargetItemCreationContext targetItemCreationContext)
    {
        if (targetItemCreationContext == null)
        {
            return;
        }

        final TargetSystemPublication targetSystemPublication = targetItemCreationContext.getTargetSystemPublication();

        logger.debug("{} ({}): Disable target item processing {} by setting publication status Failure(INCOMPLETE).", canonicalItem.getType(),
                canonicalItem.getIntegrationKey(), targetItemCreationContext.getTargetItemTypeCode());
        // This sets FAILURE with detail INCOMPLETE, the counterpart of the SUCCESS status set in
        // setPublicationStatusCompleted.
        canonicalItemService.setTargetSystemPublicationStatus(canonicalItem, targetSystemPublication,
                CanonicalItemPublicationStatusType.FAILURE, CanonicalItemPublicationStatusDetail.INCOMPLETE, null);
    }

}
