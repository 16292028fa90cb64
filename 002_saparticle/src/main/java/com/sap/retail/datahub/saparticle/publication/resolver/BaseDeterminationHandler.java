package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.DataHubFeedService;

import java.util.List;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.MethodExecutor;
import org.springframework.expression.MethodResolver;
import org.springframework.expression.TypedValue;

/**
 * Base class for SpEL attribute resolver.
 */
public abstract class BaseDeterminationHandler implements MethodResolver, MethodExecutor
{

	/**
	 * GLOBAL is used unless setPoolName sets another pool.
	 */
	protected String poolName = "GLOBAL"; // default
	protected DataHubFeedService feedService;
	protected CanonicalItemService canonicalItemService;


	/**
	 * Resolves the method by matching its name and checking the number of arguments.
	 */
	@Override
	public MethodExecutor resolve(final EvaluationContext evaluationContext, final Object target, final String method,
			final List<TypeDescriptor> argumentTypes) throws AccessException
	{
		final Logger logger = getLogger();
		final String methodName = getMethodName();

		// Returning null lets SpEL try other resolvers for this method name.
		if (!methodName.equals(method))
		{
			// say that we can't resolve this method, we perhaps have another resolver or our default
			// evaluation will pick this up
			return null;
		}

		// When we return our method 'executor' we aren't yet sure the arguments are correct.
		// This step assures our arguments are set.
		final List<String> parameters = getParameters();
		// Only the argument count is checked, not the types. On a mismatch no executor is
		// returned, so execute never runs with the wrong arity.
		if (!checkNumberOfParameters(argumentTypes, parameters))
		{
			logger.error(
					"Resolver {}: Number of passed argument types {} do not match number of expected parameters {}! Resolver cannot be executed!",
					methodName, argumentTypes, parameters);
			return null;
		}
		logger.debug("Resolver {} called with argument types {} for expected parameters {}", methodName, argumentTypes, parameters);

		// This one instance is the executor for every matching call.
		return this;
	}

	/**
	 * @return true if the number of argument types matches the number of expected parameters
	 */
	protected boolean checkNumberOfParameters(final List<TypeDescriptor> argumentTypes, final List<String> parameters)
	{
		// A null list counts as zero, so null parameters match a call without arguments.
		final int parametersSize = parameters == null ? 0 : parameters.size();
		final int argumentTypesSize = argumentTypes == null ? 0 : argumentTypes.size();

		return parametersSize == argumentTypesSize;
	}

	protected void logExecuteEntering(final EvaluationContext context, final Object source, final Object[] args)
	{
		final Logger logger = getLogger();
		// Returning early avoids reading the type and integration key when debug is off.
		if (!logger.isDebugEnabled())
		{
			return;
		}

		if (source instanceof CanonicalItem)
		{
			final CanonicalItem sourceCanonicalItem = (CanonicalItem) source;
			logger.debug("Executing {} on {} ({}) and arguments {}", getMethodName(), sourceCanonicalItem.getType(),
					sourceCanonicalItem.getIntegrationKey(), args);
		}
		else
		{
			logger.debug("Executing {} on {} and arguments {}", getMethodName(), source, args);
		}
	}

	protected void logExecuteExiting(final TypedValue returnValue, final EvaluationContext context, final Object source,
			final Object[] args)
	{
		getLogger().debug("Returning {}", returnValue);
	}

	/**
	 * @return The name of the method as called in the SpEL expression.
	 */
	protected abstract String getMethodName();

	/**
	 * @return the list of expected parameters.
	 */
	protected abstract List<String> getParameters();

	/**
	 * @return logger.
	 */
	protected abstract Logger getLogger();

	protected DataHubPool getPool()
	{
		// The pool is looked up by name on every call rather than cached.
		return feedService.findPoolByName(poolName);
	}

	@Required
	public void setPoolName(final String poolName)
	{
		this.poolName = poolName;
	}

	@Required
	public void setFeedService(final DataHubFeedService feedService)
	{
		this.feedService = feedService;
	}

	@Required
	public void setCanonicalItemService(final CanonicalItemService canonicalItemService)
	{
		this.canonicalItemService = canonicalItemService;
	}

}
