/*
 * Unchecked base exception for Saparticle, extended by CanonicalItemNotAvailableException and
 * NotSupportedValueRangeException. Every constructor delegates unchanged to RuntimeException, so
 * those subclasses add only message constants.
 */
package com.sap.retail.datahub.saparticle.exception;

/**
 * Base Saparticle Runtime Exception type.
 */
public class SaparticleRuntimeException extends RuntimeException
{

	private static final long serialVersionUID = -1504113105487820242L;

	/** {@inheritDoc} **/
	public SaparticleRuntimeException()
	{
		super();
	}

	/** {@inheritDoc} **/
	public SaparticleRuntimeException(final String message, final Throwable cause, final boolean enableSuppression,
			final boolean writableStackTrace)
	{
		// With writableStackTrace false, Throwable fills in no stack trace for this exception.
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/** {@inheritDoc} **/
	public SaparticleRuntimeException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	/** {@inheritDoc} **/
	public SaparticleRuntimeException(final String message)
	{
		super(message);
	}

	/** {@inheritDoc} **/
	public SaparticleRuntimeException(final Throwable cause)
	{
		super(cause);
	}

}
