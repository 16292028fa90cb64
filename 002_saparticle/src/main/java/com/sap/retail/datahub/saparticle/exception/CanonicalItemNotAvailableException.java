/*
 * Unchecked exception for a canonical attribute that is missing from a pool. It inherits each
 * constructor shape from SaparticleRuntimeException and adds two message texts: one for logging
 * and one for the exception itself.
 */
package com.sap.retail.datahub.saparticle.exception;

/**
 * Exception indicating that an expected canonicalItem does not exist.
 */
public class CanonicalItemNotAvailableException extends SaparticleRuntimeException
{
	private static final long serialVersionUID = -1504113105487820242L;

	/**
	 * SLF4J-style pattern whose two {} slots are filled in order, first by the attribute keys and
	 * then by the pool.
	 */
	public static final String LOG_MSG_MISSING_CANONICAL_ATTRIBUTE = "CanonicalAttribute with keys {} does not exist in pool {} ! Cannot check data type! Please ensure the classification has been replicated before (transaction WGSE).";
	/**
	 * Same text with no placeholders, so it can be the exception message without any arguments
	 * being substituted.
	 */
	public static final String EXC_MSG_MISSING_CANONICAL_ATTRIBUTE = "CanonicalAttribute does not exist in pool! Cannot check data type! Please ensure the classification has been replicated before (transaction WGSE).";


	/** {@inheritDoc} */
	public CanonicalItemNotAvailableException()
	{
		super();
	}

	/** {@inheritDoc} */
	public CanonicalItemNotAvailableException(final String message, final Throwable cause, final boolean enableSuppression,
			final boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/** {@inheritDoc} */
	public CanonicalItemNotAvailableException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	/** {@inheritDoc} */
	public CanonicalItemNotAvailableException(final String message)
	{
		super(message);
	}

	/** {@inheritDoc} */
	public CanonicalItemNotAvailableException(final Throwable cause)
	{
		super(cause);
	}
}
