/*
 * Maps an article category to a product type for SpEL expressions. resolve claims only calls named
 * determineArticleType, whatever the argument count, and returns this object as the executor.
 * execute then takes the category from the first argument, or from the source item's "category"
 * field, and asks the injected mapper. The mapper must be set before any non-empty category
 * reaches execute; the other setters ignore their values.
 */
package com.sap.retail.datahub.saparticle.publication.resolver;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.DataHubFeedService;
import com.sap.retail.datahub.saparticle.tools.ArticleTypeSapToProductTypeMapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.MethodExecutor;
import org.springframework.expression.MethodResolver;
import org.springframework.expression.TypedValue;

/**
 * Map the article category (passed as argument or read from the source object) to the product type and return it.
 *
 * The result is a TypedValue holding the product type, or an empty string if none is found.
 */

public class DetermineArticleType implements MethodResolver, MethodExecutor
{

	private ArticleTypeSapToProductTypeMapper sapArticleTypeToProductTypeMapper;
	private static final String METHOD_NAME = "determineArticleType";

	@Override
	public TypedValue execute(final EvaluationContext context, final Object source, final Object... args) throws AccessException
	{
		String articleCategory;
		// When the first argument is missing or null, the source is cast to CanonicalItem, so any
		// other source type fails with ClassCastException.
		if (args != null && args.length > 0 && args[0] != null)
		{
			articleCategory = (String) args[0];
		}
		else
		{
			final CanonicalItem canonicalArticle = (CanonicalItem) source;
			articleCategory = (String) canonicalArticle.getField("category");
		}

		// A null or empty category skips the mapper, so a category of "" yields an empty
		// TypedValue.
		if (articleCategory != null && !articleCategory.isEmpty())
		{
			final String productType = sapArticleTypeToProductTypeMapper.getProductType(articleCategory);
			if (productType != null && !productType.isEmpty())
			{
				return new TypedValue(productType);
			}
		}
		// An empty string, never null, is returned whenever no product type is found.
		return new TypedValue("");
	}

	@Override
	public MethodExecutor resolve(final EvaluationContext evaluationContext, final Object target, final String method,
			final List<TypeDescriptor> argumentTypes) throws AccessException
	{
		// Returning null lets other resolvers handle the call; argument types are not checked
		// here.
		if (!METHOD_NAME.equals(method))
		{
			return null;
		}
		return this;
	}


	@Required
	public void setSapArticleTypeToProductTypeMapper(final ArticleTypeSapToProductTypeMapper sapArticleTypeToProductTypeMapper)
	{
		this.sapArticleTypeToProductTypeMapper = sapArticleTypeToProductTypeMapper;
	}

	@Required
	@Deprecated
	public void setCanonicalItemService(final CanonicalItemService canonicalItemService)
	{
		// nop
	}

	@Required
	@Deprecated
	public void setFeedService(final DataHubFeedService feedService)
	{
		// nop
	}

	@Required
	@Deprecated
	public void setPoolName(final String poolName)
	{
		// nop
	}

}
