package com.sap.retail.datahub.saparticle.publication;

import com.hybris.datahub.paging.DataHubIdBasedPageable;

/** Pagination parameters object for id based paginated service calls. */
public class DataHubIdBasedPageableImpl implements DataHubIdBasedPageable
{
	/**
	 * Immutable: both values are fixed at construction and returned unchanged.
	 */
	private final int pageSize;
	private final long lastProcessedId;


	/**
	 * Creates the pagination parameters.
	 *
	 * @param lastProcessedId the id of the last processed item
	 * @param pageSize the page size
	 */
	public DataHubIdBasedPageableImpl(final long lastProcessedId, final int pageSize)
	{
		super();
		// Argument order is id first, then size; an int size passed first widens to long without a
		// compile error.
		this.pageSize = pageSize;
		this.lastProcessedId = lastProcessedId;
	}

	/** {@inheritDoc} */
	@Override
	public int getPageSize()
	{
		return pageSize;
	}

	/** {@inheritDoc} */
	@Override
	public long getLastProcessedId()
	{
		return lastProcessedId;
	}


}
