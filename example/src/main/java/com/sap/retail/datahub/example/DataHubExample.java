/*
 * Loads a JSON input file, fills the named pools from its "pools" section, then runs every
 * "compose", "publish" and "resolve" entry through the beans of one Spring context and prints each
 * result. The constructor registers the two service objects as singletons before reading the XML
 * files, so the loaded bean definitions can refer to them by name, and only then refreshes the
 * context. compose and publish look up their handler beans on each call, and one publication
 * object is shared by publish and getPublicationStatus. Each entry runs inside run, so a runtime
 * failure is printed and the following entries still execute.
 */
package com.sap.retail.datahub.example;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.hybris.datahub.domain.CanonicalAttributeDefinition;
import com.hybris.datahub.domain.CanonicalAttributeModelDefinition;
import com.hybris.datahub.domain.CanonicalItemMetadata;
import com.hybris.datahub.grouping.GroupingHandler;
import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.grouping.impl.ConfigurablePublicationGroupingHandler;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.model.CompositionGroup;
import com.hybris.datahub.model.RawItem;
import com.hybris.datahub.runtime.domain.TargetSystemPublication;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.CanonicalItemService.PublicationStatus;
import com.hybris.datahub.service.DataHubFeedService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.expression.AccessException;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.MethodExecutor;
import org.springframework.expression.MethodResolver;
import org.springframework.expression.PropertyAccessor;
import org.springframework.expression.TypedValue;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * Does the host's part for the two extensions and no more: it creates the stand-in services,
 * provides them as the beans canonicalItemService and feedService, loads both extensions' Spring
 * files, and runs the compose, publish and resolve entries of a JSON input file through the
 * registered beans, printing every result.
 */
public class DataHubExample
{
	/**
	 * Name of the pool every composition group starts in; the tests' store helper puts items into
	 * the same pool name.
	 */
	private static final String COMPOSITION_POOL = "GLOBAL";

	/**
	 * One parser serves all resolve calls; each call parses its expression anew.
	 */
	private static final ExpressionParser PARSER = new SpelExpressionParser();

	/**
	 * Reads the fields of a canonical item by name, as target item expressions do.
	 */
	private static final PropertyAccessor CANONICAL_ITEM_FIELDS = new PropertyAccessor()
	{
		// Restricts this accessor to CanonicalItem targets, so properties of any other object in
		// an expression are left to the context's other accessors.
		@Override
		public Class<?>[] getSpecificTargetClasses()
		{
			return new Class<?>[] { CanonicalItem.class };
		}

		@Override
		public boolean canRead(final EvaluationContext context, final Object target, final String name)
		{
			// Any name is accepted on a CanonicalItem, so an expression such as "articleID" reads
			// getField("articleID") instead of looking for a Java getter.
			return true;
		}

		@Override
		public TypedValue read(final EvaluationContext context, final Object target, final String name)
		{
			return new TypedValue(((CanonicalItem) target).getField(name));
		}

		@Override
		public boolean canWrite(final EvaluationContext context, final Object target, final String name)
		{
			// Reporting no write access makes SpEL reject an assignment to an item field; write
			// throws as well if it is called directly.
			return false;
		}

		@Override
		public void write(final EvaluationContext context, final Object target, final String name, final Object newValue)
				throws AccessException
		{
			throw new AccessException("Fields are not written by expressions: " + name);
		}
	};

	/**
	 * Each host owns its own service, feed service, publication and context, so two hosts share no
	 * pools and no statuses.
	 */
	private final CanonicalItemService canonicalItemService = new CanonicalItemService();
	private final DataHubFeedService feedService = new DataHubFeedService();
	private final TargetSystemPublication publication = new TargetSystemPublication();
	private final GenericApplicationContext context = new GenericApplicationContext();

	public DataHubExample()
	{
		// Singletons go in before the XML is read and before refresh, so bean definitions in the
		// two files can be wired to these exact instances by name.
		context.getBeanFactory().registerSingleton("canonicalItemService", canonicalItemService);
		context.getBeanFactory().registerSingleton("feedService", feedService);
		// Both XML files are loaded into one context, so getBeansOfType in compose, publish and
		// resolve finds the beans of both.
		new XmlBeanDefinitionReader(context).loadBeanDefinitions("classpath:order-spring.xml", "classpath:saparticle-spring.xml");
		// refresh instantiates the loaded beans; a GenericApplicationContext can be refreshed only
		// once, so this is the only place it happens.
		context.refresh();
	}

	/**
	 * @param args the JSON input file
	 */
	public static void main(final String[] args) throws IOException
	{
		// args[0] is required; path returns an empty node for a missing key, so an absent "pools",
		// "compose", "publish" or "resolve" section simply skips that step.
		final JsonNode input = new ObjectMapper().readTree(new File(args[0]));
		final DataHubExample host = new DataHubExample();
		// Pools are filled before any entry runs; each key of "pools" names a pool and its array
		// holds items with "type" and "fields".
		input.path("pools").fields()
				.forEachRemaining(pool -> pool.getValue().forEach(item -> host.store(pool.getKey(), canonicalItem(item))));

		for (final JsonNode entry : input.path("compose"))
		{
			final String rawType = entry.path("rawType").asText();
			final String canonicalType = entry.path("canonicalType").asText();
			System.out.println("compose " + rawType + " into " + canonicalType);
			final List<RawItem> items = new ArrayList<>();
			for (final JsonNode fields : entry.path("items"))
			{
				final RawItem rawItem = new RawItem(rawType);
				// Field values go through value, so a JSON array becomes an ordered set and a
				// number becomes its text.
				fields.fields().forEachRemaining(field -> rawItem.setField(field.getKey(), value(field.getValue())));
				items.add(rawItem);
			}
			// Group numbers start at 1 because of the prefix increment; if the handlers drop every
			// item, nothing is printed under the compose line.
			run(() -> {
				int number = 0;
				for (final CompositionGroup<RawItem> group : host.compose(canonicalType, items))
				{
					System.out.println("  group " + ++number);
					group.getItems().forEach(rawItem -> System.out.println("    " + rawItem.getFields()));
				}
			});
		}

		for (final JsonNode entry : input.path("publish"))
		{
			final String targetType = entry.path("targetType").asText();
			final CanonicalItem item = canonicalItem(entry);
			System.out.println("publish " + item.getType() + " to " + targetType);
			run(() -> {
				for (final CanonicalItem published : host.publish(targetType, item))
				{
					System.out.println("  " + published.getType() + " " + published.getFields());
				}
				// The status is read after publishing, against the same publication object publish
				// passed to the handlers; null means none was set and nothing is printed.
				final PublicationStatus status = host.getPublicationStatus(item);
				if (status != null)
				{
					System.out.println("  publication status " + status.type() + "/" + status.detail());
				}
			});
		}

		for (final JsonNode entry : input.path("resolve"))
		{
			final String expression = entry.path("expression").asText();
			final CanonicalItem item = canonicalItem(entry);
			System.out.println("resolve " + expression + " on " + item.getType());
			// The result is joined by string concatenation, so a null result prints as "null".
			run(() -> System.out.println("  = " + host.resolve(expression, item)));
		}
	}

	/**
	 * Puts a composed canonical item into the named pool.
	 */
	public void store(final String poolName, final CanonicalItem item)
	{
		canonicalItemService.addItem(feedService.findPoolByName(poolName), item);
	}

	/**
	 * Composes the raw items into the canonical item type: every applicable grouping handler runs
	 * in order, each one's groups feeding the next.
	 */
	public List<CompositionGroup<RawItem>> compose(final String canonicalType, final List<RawItem> items)
	{
		// Handlers are found by type on every call; List.sort is stable, so handlers with equal
		// getOrder keep the order the context returns them in.
		final List<GroupingHandler> handlers = new ArrayList<>(context.getBeansOfType(GroupingHandler.class).values());
		handlers.sort(Comparator.comparingInt(GroupingHandler::getOrder));
		// The group carries a single attribute definition whose metadata names the requested
		// canonical type; this is how that type reaches the handlers.
		final ImmutableList<CanonicalAttributeDefinition> attributes = ImmutableList.of(new CanonicalAttributeDefinition(
				new CanonicalAttributeModelDefinition(new CanonicalItemMetadata(canonicalType))));
		// Composition starts from one group holding every raw item, placed in the GLOBAL pool.
		List<CompositionGroup<RawItem>> groups = List.of(new CompositionGroup<>(items, attributes,
				feedService.findPoolByName(COMPOSITION_POOL)));
		for (final GroupingHandler handler : handlers)
		{
			final List<CompositionGroup<RawItem>> handled = new ArrayList<>();
			for (final CompositionGroup<RawItem> group : groups)
			{
				// A handler that does not apply passes the group on unchanged; one that applies
				// replaces it with whatever it returns, which may be several groups or none.
				// Example: one group of three items, a first handler splitting it into two groups
				// and a second returning an empty list for one of them leave a single group; an
				// empty final list means every item was dropped.
				handled.addAll(handler.isApplicable(group) ? handler.group(group) : List.of(group));
			}
			groups = handled;
		}
		return groups;
	}

	/**
	 * @return what every applicable publication grouping handler returns for the item and target
	 *         item type, or the item alone when none applies
	 */
	public List<CanonicalItem> publish(final String targetType, final CanonicalItem item)
	{
		// A new creation context per call, each holding the same publication object.
		final TargetItemCreationContext creationContext = new TargetItemCreationContext(targetType, publication);
		final List<CanonicalItem> published = new ArrayList<>();
		boolean handled = false;
		for (final ConfigurablePublicationGroupingHandler handler : context
				.getBeansOfType(ConfigurablePublicationGroupingHandler.class).values())
		{
			// Every applicable handler runs, not only the first, and their outputs are
			// concatenated in the order the context returns the beans.
			if (handler.isApplicable(item, creationContext))
			{
				handled = true;
				published.addAll(handler.group(item, creationContext));
			}
		}
		// handled separates "no handler applied", which returns the item itself in an immutable
		// list, from "a handler applied and returned nothing", which returns an empty list.
		return handled ? published : List.of(item);
	}

	/**
	 * @return the publication status a handler set for the item, or null
	 */
	public PublicationStatus getPublicationStatus(final CanonicalItem item)
	{
		return canonicalItemService.getTargetSystemPublicationStatus(item, publication);
	}

	/**
	 * Evaluates a target item expression on the item, with every resolver bean registered.
	 */
	public Object resolve(final String expression, final CanonicalItem item)
	{
		// The item is the root object, so an unqualified name or method call in the expression is
		// evaluated against it.
		final StandardEvaluationContext evaluationContext = new StandardEvaluationContext(item);
		for (final MethodResolver resolver : context.getBeansOfType(MethodResolver.class).values())
		{
			// a resolver that returns no TypedValue at all resolves to null
			evaluationContext.addMethodResolver((resolveContext, target, name, argumentTypes) -> {
				// A null executor is passed on as null, so SpEL goes on to try the context's other
				// resolvers for that method.
				final MethodExecutor executor = resolver.resolve(resolveContext, target, name, argumentTypes);
				return executor == null ? null : (executeContext, source, arguments) -> {
					final TypedValue value = executor.execute(executeContext, source, arguments);
					return value == null ? TypedValue.NULL : value;
				};
			});
		}
		// Property reads on the item go through CANONICAL_ITEM_FIELDS, which turns a name into a
		// getField call.
		evaluationContext.addPropertyAccessor(CANONICAL_ITEM_FIELDS);
		return PARSER.parseExpression(expression).getValue(evaluationContext);
	}

	/**
	 * context.getBean(Class) throws when no bean or more than one bean of that type exists.
	 */
	public <T> T getBean(final Class<T> type)
	{
		return context.getBean(type);
	}

	/**
	 * Builds a canonical item from an entry's "type" and "fields"; pool items and publish and
	 * resolve entries all use it.
	 */
	private static CanonicalItem canonicalItem(final JsonNode entry)
	{
		final CanonicalItem item = new CanonicalItem(entry.path("type").asText());
		entry.path("fields").fields().forEachRemaining(field -> item.setField(field.getKey(), value(field.getValue())));
		return item;
	}

	/**
	 * An array becomes a set that keeps its order, an object a map, anything else its text.
	 */
	private static Object value(final JsonNode node)
	{
		// Example: ["RED","RED","BLUE"] becomes a set of "RED" and "BLUE", so duplicates in an
		// array collapse while their order is kept.
		if (node.isArray())
		{
			final Set<Object> values = new LinkedHashSet<>();
			node.forEach(element -> values.add(value(element)));
			return values;
		}
		if (node.isObject())
		{
			final Map<String, Object> values = new LinkedHashMap<>();
			node.fields().forEachRemaining(field -> values.put(field.getKey(), value(field.getValue())));
			return values;
		}
		// JSON null becomes a Java null; numbers and booleans become their text, e.g. 12.5 becomes
		// "12.5" and true becomes "true".
		return node.isNull() ? null : node.asText();
	}

	/**
	 * Only RuntimeException is caught, so an Error still ends the program; the message is printed
	 * with the exception class name, indented under the entry's header line.
	 */
	private static void run(final Runnable entry)
	{
		try
		{
			entry.run();
		}
		catch (final RuntimeException e)
		{
			System.out.println("  " + e.getClass().getName() + ": " + e.getMessage());
		}
	}
}
