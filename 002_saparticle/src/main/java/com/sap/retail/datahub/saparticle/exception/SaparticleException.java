/*
 * Checked base exception for Saparticle: each constructor passes its arguments unchanged to
 * java.lang.Exception, so callers must declare or catch it, unlike SaparticleRuntimeException.
 */
package com.sap.retail.datahub.saparticle.exception;

/**
 * Base Saparticle Exception type.
 */
public class SaparticleException extends Exception
{

	private static final long serialVersionUID = -2613958463975259924L;


	/** {@inheritDoc} **/
	public SaparticleException()
	{
		super();
	}

	/** {@inheritDoc} **/
	public SaparticleException(final String message, final Throwable cause, final boolean enableSuppression,
			final boolean writableStackTrace)
	{
		// Passing false for enableSuppression or writableStackTrace turns off suppressed-exception
		// recording or stack-trace capture, as Throwable defines.
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/** {@inheritDoc} **/
	public SaparticleException(final String message, final Throwable cause)
	{
		super(message, cause);
	}

	/** {@inheritDoc} **/
	public SaparticleException(final String message)
	{
		super(message);
	}

	/** {@inheritDoc} **/
	public SaparticleException(final Throwable cause)
	{
		super(cause);
	}


}
