/*
 * Gives each test a fresh DataHubExample and helpers that build raw and canonical items from
 * alternating name/value pairs, store them in named pools and read back composition and
 * publication results. JUnit creates a new test instance per test method by default, so the host
 * field, and with it every stored pool item, is new for each test. storeProfile stores a complete
 * characteristic profile in the GLOBAL pool that several composition and publication tests rely
 * on.
 */
package com.sap.retail.datahub.example;

import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.model.RawItem;
import com.hybris.datahub.service.CanonicalItemService.PublicationStatus;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Runs the extensions through their Spring files and the stand-in services, as the example joins
 * them; one fresh host per test.
 */
abstract class HostTest
{
	protected final DataHubExample host = new DataHubExample();

	/**
	 * @param fields names and values in turn
	 */
	protected static CanonicalItem item(final String type, final Object... fields)
	{
		final CanonicalItem item = new CanonicalItem(type);
		// Pairs are read two at a time; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException.
		for (int i = 0; i < fields.length; i += 2)
		{
			item.setField((String) fields[i], fields[i + 1]);
		}
		return item;
	}

	/**
	 * Like item, but with String names and values only.
	 */
	protected static RawItem raw(final String type, final String... fields)
	{
		final RawItem item = new RawItem(type);
		for (int i = 0; i < fields.length; i += 2)
		{
			item.setField(fields[i], fields[i + 1]);
		}
		return item;
	}

	protected static Set<String> set(final String... values)
	{
		// Insertion order is kept and duplicates collapse, matching the sets value builds from
		// JSON arrays in DataHubExample.
		return new LinkedHashSet<>(Arrays.asList(values));
	}

	/**
	 * Puts an item into the GLOBAL pool.
	 */
	protected CanonicalItem store(final String type, final Object... fields)
	{
		final CanonicalItem item = item(type, fields);
		host.store("GLOBAL", item);
		return item;
	}

	protected void storeMapping(final String salesOrganization, final String distributionChannel, final String catalogVersion)
	{
		// Mappings go to SAPCONFIGURATION_POOL rather than GLOBAL, each with country DE;
		// catalogVersion is what the publication tests expect the per-area copies to carry.
		host.store("SAPCONFIGURATION_POOL", item("CanonicalProductSalesAreaToCatalogMapping", "salesOrganization",
				salesOrganization, "distributionChannel", distributionChannel, "catalogVersion", catalogVersion, "country", "DE"));
	}

	/**
	 * Characteristic profile P1 with the variant characteristics COLOR (CHAR: RED, BLUE), LENGTH
	 * (NUM: 12.5 cm) and WEIGHT (NUM range 1 to 2 kg, code 3), in the order LENGTH, COLOR, WEIGHT, and
	 * MATERIAL (CHAR, not variant relevant); generic article 100 with profile P1.
	 */
	protected void storeProfile()
	{
		// Article 100 is its own base article, with category "01" and profile P1.
		store("CanonicalArticle", "articleID", "100", "baseArticleID", "100", "category", "01", "characteristicProfile", "P1");
		store("CanonicalVariantAttributes", "categoryID", "P1", "categoryType", "026", "attributeIDs", set("COLOR", "LENGTH", "WEIGHT"));
		store("CanonicalAttribute", "attributeID", "COLOR", "attributeType", "CHAR", "attributeName", "Color", "attributeValueID",
				set("RED", "BLUE"));
		store("CanonicalAttribute", "attributeID", "LENGTH", "attributeType", "NUM", "attributeName", "Length");
		store("CanonicalAttribute", "attributeID", "WEIGHT", "attributeType", "NUM", "attributeName", "Weight", "rangesAllowed", "X");
		store("CanonicalAttribute", "attributeID", "MATERIAL", "attributeType", "CHAR");
		store("CanonicalAttributeValues", "attributeID", "COLOR", "attributeType", "CHAR", "attributeValueIDs", set("RED", "BLUE"));
		// LENGTH's value 12.5 cm and WEIGHT's range value W1 are stored both as value lists here
		// and as single value items below.
		store("CanonicalAttributeValues", "attributeID", "LENGTH", "attributeType", "NUM", "attributeNumValueIDsFrom", set("12.5"),
				"unit", "cm");
		store("CanonicalAttributeValues", "attributeID", "WEIGHT", "attributeType", "NUM", "rangesAllowed", "X",
				"attributeNumRangeValueIDs", set("W1"), "unit", "kg");
		store("CanonicalAttributeValue", "attributeID", "COLOR", "attributeValueID", "RED", "attributeValueName", Map.of("en", "Red"),
				"sequence", "1");
		store("CanonicalAttributeValue", "attributeID", "COLOR", "attributeValueID", "BLUE", "attributeValueName", Map.of("en", "Blue"),
				"sequence", "2");
		store("CanonicalAttributeNumValue", "attributeID", "LENGTH", "attributeValueID", "12.5", "sequence", "1");
		store("CanonicalAttributeNumRangeValue", "attributeID", "WEIGHT", "attributeValueID", "W1", "fromValue", "1", "toValue", "2",
				"dependencyCode", "3", "sequence", "1");
		// Relations give positions LENGTH 1, COLOR 2, WEIGHT 3 with relevance "2", and MATERIAL 4
		// with relevance "1"; the variant category chain in PublicationTest follows these
		// positions, not the attributeIDs order.
		storeRelation("LENGTH", "2", "1");
		storeRelation("COLOR", "2", "2");
		storeRelation("WEIGHT", "2", "3");
		storeRelation("MATERIAL", "1", "4");
	}

	private void storeRelation(final String attributeID, final String relevance, final String positionNumber)
	{
		store("CanonicalAttributeCategoryRelation", "attributeID", attributeID, "categoryID", "P1", "categoryType", "026", "relevance",
				relevance, "positionNumber", positionNumber);
	}

	/**
	 * @return the field values of each resulting group's items
	 */
	protected List<List<Map<String, Object>>> compose(final String canonicalType, final RawItem... items)
	{
		// Groups and their items keep the order compose returns, each item reduced to its field
		// map.
		return host.compose(canonicalType, Arrays.asList(items)).stream()
				.map(group -> group.getItems().stream().map(RawItem::getFields).collect(Collectors.toList()))
				.collect(Collectors.toList());
	}

	protected String status(final CanonicalItem item)
	{
		final PublicationStatus status = host.getPublicationStatus(item);
		// Renders the status as "type/detail", e.g. "SUCCESS/INCOMPLETE", or null when none was
		// set.
		return status == null ? null : status.type() + "/" + status.detail();
	}
}
