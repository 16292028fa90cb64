package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.grouping.impl.ConfigurablePublicationGroupingHandler;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.DataHubFeedService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Required;

/**
 * Base grouping handler for publication grouping.
 */
public abstract class BasePublicationGroupingHandler extends ConfigurablePublicationGroupingHandler
{

	/**
	 * The name of the pool where the type systems are defined.
	 *
	 */
	protected String poolName = "GLOBAL";

	/** The feed service, must be set. */
	protected DataHubFeedService feedService;
	/** The canonical item service, must be set. */
	protected CanonicalItemService canonicalItemService;


	/**
	 * Matches only when the context's target type equals this handler's code; a null context gives
	 * null and so false. getTargetTypeCode must not return null.
	 */
	@Override
	public <T extends CanonicalItem> boolean isApplicable(final T item, final TargetItemCreationContext context)
	{
		final String ctxTypeCode = context != null ? context.getTargetItemTypeCode() : null;
		final String targetTypeCode = getTargetTypeCode();

		return targetTypeCode.equals(ctxTypeCode);
	}



	/**
	 * The context may be null here; the log line then shows a marker instead of the type code.
	 */
	protected <T extends CanonicalItem> void logGroupEntering(final T item, final TargetItemCreationContext context)
	{
		getLogger().debug("Grouping {} ({}) for target {}", item.getType(), item.getIntegrationKey(),
				context != null ? context.getTargetItemTypeCode() : "<error: context missing!>");
	}

	protected <T extends CanonicalItem> void logGroupExiting(final List<T> returnItemList, final T item,
			final TargetItemCreationContext context)
	{
		// The early return avoids building the field dump of every returned item when debug is
		// off.
		if (!getLogger().isDebugEnabled())
		{
			return;
		}
		final List<String> itemList = new ArrayList<>();
		for (final T returnItem : returnItemList)
		{
			itemList.add(returnItem.getType() + " (" + returnItem.getFields() + ")");
		}
		getLogger().debug("Returning {}", itemList);
	}

	/**
	 * Gets the target type code, to be configured in subclasses.
	 *
	 * @return the target type code matching the grouping handler type.
	 */
	protected abstract String getTargetTypeCode();

	/**
	 * Gets the logger, to be configured in subclasses.
	 *
	 * @return the {@link Logger} for log messages
	 */
	protected abstract Logger getLogger();


	/**
	 * @return the pool instance
	 */
	protected DataHubPool getPool()
	{
		// The pool is looked up by name on every call; poolName is GLOBAL unless the setter
		// changes it.
		return feedService.findPoolByName(poolName);
	}


	/**
	 * Sets the pool name.
	 *
	 * @param poolName the poolName to set
	 */
	@Required
	public void setPoolName(final String poolName)
	{
		this.poolName = poolName;
	}

	/**
	 * Sets the feed service.
	 *
	 * @param feedService the feedService to set
	 */
	@Required
	public void setFeedService(final DataHubFeedService feedService)
	{
		this.feedService = feedService;
	}

	/**
	 * Sets the canonical item service.
	 *
	 * @param canonicalItemService the canonicalItemService to set
	 */
	@Required
	public void setCanonicalItemService(final CanonicalItemService canonicalItemService)
	{
		this.canonicalItemService = canonicalItemService;
	}
}
