package com.sap.retail.datahub.saparticle.exception;

/**
 * Exception indicating that canonical items which belong together are missing or do not fit.
 */
public class InconsistentDataException extends SaparticleException
{

	/**
	 * Checked, so callers must catch or declare it.
	 */
	private static final long serialVersionUID = 4265108513267734509L;

	/** {@inheritDoc} **/
	public InconsistentDataException(final String message)
	{
		super(message);
	}

}
