package com.sap.retail.datahub.saparticle.exception;

/**
 * Indicates that an attribute configuration defines a value range - that is currently not supported by Saparticle.
 */
public class NotSupportedValueRangeException extends SaparticleRuntimeException
{
	/**
	 * SLF4J pattern with a single placeholder for the attribute, so pass exactly one argument.
	 */
	public static final String LOG_MSG_VALUE_RANGE_NOT_SUPPORTED = "Numeric value range for characteristics is not supported for attribute {}.";


	/** {@inheritDoc} */
	public NotSupportedValueRangeException()
	{
		super();
	}

	/** {@inheritDoc} */
	public NotSupportedValueRangeException(final String message, final Throwable cause, final boolean enableSuppression,
			final boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/** {@inheritDoc} */
	public NotSupportedValueRangeException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	/** {@inheritDoc} */
	public NotSupportedValueRangeException(final String message)
	{
		super(message);
	}

	/** {@inheritDoc} */
	public NotSupportedValueRangeException(final Throwable cause)
	{
		super(cause);
	}


	/**
	 * Serialization id of this class; changing it makes earlier serialized instances unreadable.
	 */
	private static final long serialVersionUID = 2106945257002901280L;

}
