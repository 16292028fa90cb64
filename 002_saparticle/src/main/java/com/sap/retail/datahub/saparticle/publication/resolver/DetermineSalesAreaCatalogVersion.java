/*
 * Maps a sales organization and distribution channel, passed as two arguments, to a catalog
 * version through SalesAreaCatalogMappingUtils. The result is returned as a TypedValue. When no
 * mapping exists, it logs an error and returns null instead.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.sap.retail.datahub.saparticle.tools.SalesAreaCatalogMappingUtils;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.TypedValue;

/**
 * This class determines the catalog version of a given sales area.
 */
public class DetermineSalesAreaCatalogVersion extends BaseDeterminationHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(DetermineSalesAreaCatalogVersion.class.getName());
	private static final String METHOD_NAME = "determineSalesAreaCatalogVersion";

	/**
	 * Defines the argument order that execute relies on: sales organization first, then
	 * distribution channel.
	 */
	private static final List<String> PARAMETERS = Arrays.asList("salesOrganization", "distributionChannel");

	private SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils;

	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args) throws AccessException {

		logExecuteEntering(context, source, args);

		final String salesOrg = (String) args[0];
		final String distChan = (String) args[1];

		final String catalogVersion = salesAreaCatalogMappingUtils.getCatalogVersion(salesOrg, distChan);
		// The null return also skips logExecuteExiting, so the exit log appears only for sales
		// areas that resolve.
		if (catalogVersion == null) {
			LOGGER.error("No catalog version found for sales area {}/{}!", salesOrg, distChan);
			return null;
		}

		final TypedValue returnValue = new TypedValue(catalogVersion);
		logExecuteExiting(returnValue, context, source, args);

		return returnValue;
	}

	@Required
	public void setSalesAreaCatalogMappingUtils(final SalesAreaCatalogMappingUtils salesAreaCatalogMappingUtils) {
		this.salesAreaCatalogMappingUtils = salesAreaCatalogMappingUtils;
	}

	@Override
	protected String getMethodName() {
		return METHOD_NAME;
	}

	@Override
	protected List<String> getParameters() {
		return PARAMETERS;
	}

	@Override
	protected Logger getLogger() {
		return LOGGER;
	}

}
