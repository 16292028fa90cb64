/*
 * Evaluates target item expressions through the host against canonical items built per test, and
 * checks what each resolver returns or throws. The resolve helper builds one item of the given
 * type and fields. Beforehand, store, storeMapping and storeProfile put the items a resolver looks
 * up into the pools, so each test stores its data before resolving. Results are checked as
 * strings, lists, sets or null. Failures are checked by exception type and, for variant value
 * keys, by a message fragment.
 */
package com.sap.retail.datahub.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sap.retail.datahub.saparticle.exception.CanonicalItemNotAvailableException;
import com.sap.retail.datahub.saparticle.exception.SaparticleRuntimeException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.expression.spel.SpelEvaluationException;

/**
 * The resolvers of 002_saparticle in target item expressions.
 */
class ResolverTest extends HostTest
{
	/**
	 * Suffix the assertions expect on every category and value key from the variant category
	 * resolvers; for example, profile P1 gives P1:ClassificationCatalog:Staged.
	 */
	private static final String CATALOG = ":ClassificationCatalog:Staged";

	/**
	 * Fields are passed as alternating name and value arguments, for example "category", "01".
	 * Lookups that a resolver makes for other items see only what the test stored.
	 */
	private Object resolve(final String expression, final String type, final Object... fields)
	{
		return host.resolve(expression, item(type, fields));
	}

	@Test
	void articleTypeIsMappedFromTheCategory()
	{
		// Category 01 maps to GenericVariantProduct. An argument such as '00' takes precedence
		// over the item's category and gives Product. An unmapped category such as 99 gives an
		// empty string, not null.
		assertEquals("GenericVariantProduct", resolve("determineArticleType()", "CanonicalArticle", "category", "01"));
		assertEquals("Product", resolve("determineArticleType('00')", "CanonicalArticle", "category", "01"));
		assertEquals("", resolve("determineArticleType()", "CanonicalArticle", "category", "99"));
	}

	@Test
	void unitOfMeasureNeedsAHybrisUnit()
	{
		// Only a unit stored as a CanonicalHybrisUnit in this pool is accepted, so PC resolves to
		// itself and KG to an empty string.
		host.store("SAPCONFIGURATION_POOL", item("CanonicalHybrisUnit", "unit", "PC"));

		assertEquals("PC", resolve("determineUnitOfMeasure(unit)", "CanonicalArticle", "articleID", "100", "unit", "PC"));
		assertEquals("", resolve("determineUnitOfMeasure(unit)", "CanonicalArticle", "articleID", "100", "unit", "KG"));
	}

	@Test
	void resolversCheckTheNumberOfArguments()
	{
		// With no argument the call fails during expression evaluation instead of resolving to an
		// empty value.
		assertThrows(SpelEvaluationException.class,
				() -> resolve("determineUnitOfMeasure()", "CanonicalArticle", "articleID", "100", "unit", "PC"));
	}

	@Test
	void articleSalesEanIsTheEanOfTheSalesUnitOrOfTheArticleUnit()
	{
		// One article with base unit PC and two article units, each with its own EAN; the sales
		// item chooses among them by unit.
		store("CanonicalArticle", "articleID", "100", "unit", "PC");
		store("CanonicalArticleUnit", "articleID", "100", "unit", "PC", "EAN", "4000000000100");
		store("CanonicalArticleUnit", "articleID", "100", "unit", "BOX", "EAN", "4000000000999");

		// An explicit unit BOX picks that unit's EAN. Without a unit, the article's base unit PC
		// is used. A unit with no article unit gives an empty string. An article ID with no stored
		// article throws CanonicalItemNotAvailableException.
		assertEquals("4000000000999", resolve("determineArticleSalesEAN()", "CanonicalArticleSales", "articleID", "100", "unit", "BOX"));
		assertEquals("4000000000100", resolve("determineArticleSalesEAN()", "CanonicalArticleSales", "articleID", "100"));
		assertEquals("", resolve("determineArticleSalesEAN()", "CanonicalArticleSales", "articleID", "100", "unit", "KG"));
		assertThrows(CanonicalItemNotAvailableException.class,
				() -> resolve("determineArticleSalesEAN()", "CanonicalArticleSales", "articleID", "200"));
	}

	@Test
	void variantArticleEanIsTheEanOfTheArticleUnit()
	{
		// Article 102 has a base unit but no article unit, so its variant EAN is an empty string
		// rather than an error.
		store("CanonicalArticle", "articleID", "101", "unit", "PC");
		store("CanonicalArticleUnit", "articleID", "101", "unit", "PC", "EAN", "4000000000101");
		store("CanonicalArticle", "articleID", "102", "unit", "PC");

		assertEquals("4000000000101", resolve("determineVariantArticleEAN()", "CanonicalVariantArticle", "articleID", "101"));
		assertEquals("", resolve("determineVariantArticleEAN()", "CanonicalVariantArticle", "articleID", "102"));
	}

	@Test
	void salesAreaCatalogVersionIsTheMappedOne()
	{
		// Only the pair 1000/10 is mapped, so channel 20 resolves to null; the other resolvers
		// here return an empty string when nothing matches.
		storeMapping("1000", "10", "Sales1000:Staged");

		assertEquals("Sales1000:Staged", resolve("determineSalesAreaCatalogVersion(salesOrganization, distributionChannel)",
				"CanonicalArticleSales", "salesOrganization", "1000", "distributionChannel", "10"));
		assertNull(resolve("determineSalesAreaCatalogVersion(salesOrganization, distributionChannel)", "CanonicalArticleSales",
				"salesOrganization", "1000", "distributionChannel", "20"));
	}

	@Test
	void taxClassificationIsThatOfTheSalesAreasTaxCountry()
	{
		// Tax rows exist for FR and DE. The expected DE-MWST-1 shows that the sales area's tax
		// country DE picks the row, and that country, category and classification are joined with
		// hyphens. An article without a tax row gives an empty string.
		storeMapping("1000", "10", "Sales1000:Staged");
		store("CanonicalArticleTaxClassification", "articleID", "100", "country", "FR", "taxCategory", "TVA", "taxClassification", "2");
		store("CanonicalArticleTaxClassification", "articleID", "100", "country", "DE", "taxCategory", "MWST", "taxClassification", "1");

		assertEquals("DE-MWST-1", resolve("determineTaxClassification()", "CanonicalArticleSales", "articleID", "100",
				"salesOrganization", "1000", "distributionChannel", "10"));
		assertEquals("", resolve("determineTaxClassification()", "CanonicalArticleSales", "articleID", "200", "salesOrganization",
				"1000", "distributionChannel", "10"));
	}

	@Test
	void attributeValuesArePrefixedForFixedValuesAndConvertedForNumbers()
	{
		// Fixed-value COLOR gets its name as a prefix. Free-text MATERIAL comes back unchanged as
		// the same set. Numeric LENGTH is parsed and written without grouping or trailing zeros,
		// so 1,234.50 becomes 1234.5.
		storeProfile();

		assertEquals(List.of("COLOR_RED"), resolve("determineAttributeValues()", "CanonicalArticleClassifyingAttributeValueSales",
				"name", "COLOR", "values", set("RED")));
		assertEquals(set("COTTON"), resolve("determineAttributeValues()", "CanonicalArticleClassifyingAttributeValueSales", "name",
				"MATERIAL", "values", set("COTTON")));
		assertEquals(List.of("1234.5"), resolve("determineAttributeValues()", "CanonicalArticleClassifyingAttributeValueSales",
				"name", "LENGTH", "values", set("1,234.50")));
		// With a dependency code the value is taken from valuesFloatFrom, not from the range text,
		// and " 1.25E+1" yields 12.5.
		assertEquals(List.of("12.5"), resolve("determineAttributeValues()", "CanonicalArticleClassifyingAttributeValueSales", "name",
				"LENGTH", "values", set("12.50 - 13"), "valuesFloatFrom", set(" 1.25E+1"), "dependencyCode", "1"));
	}

	@Test
	void attributeValuesAreIgnoredEmptyOrMissingByTheCharacteristic()
	{
		storeProfile();
		store("CanonicalAttribute", "attributeID", "DAY", "attributeType", "DATE");

		// A name starting with ! gives null. A DATE characteristic gives an empty list. A LENGTH
		// value with a comparison such as <12 is dropped, leaving an empty list instead of a
		// failure. SIZE throws CanonicalItemNotAvailableException.
		assertNull(resolve("determineAttributeValues()", "CanonicalArticleClassifyingAttributeValueSales", "name", "!COLOR",
				"values", set("RED")));
		assertEquals(List.of(), resolve("determineAttributeValues()", "CanonicalArticleClassifyingAttributeValueSales", "name", "DAY",
				"values", set("20270101")));
		assertEquals(List.of(), resolve("determineAttributeValues()", "CanonicalArticleClassifyingAttributeValueSales", "name",
				"LENGTH", "values", set("<12")));
		assertThrows(CanonicalItemNotAvailableException.class, () -> resolve("determineAttributeValues()",
				"CanonicalArticleClassifyingAttributeValueSales", "name", "SIZE", "values", set("M")));
	}

	@Test
	void classifyingCategoryValuesLeaveOutVariantCharacteristics()
	{
		storeProfile();
		final String expression = "determineClassifyingCategoryValues(name, characteristicProfile, values)";

		// MATERIAL keeps its values under profile P1. COLOR gives null, leaving it to the variant
		// category resolvers.
		assertEquals(List.of("COTTON"), resolve(expression, "CanonicalVariantArticleAttributeValueSales", "name", "MATERIAL",
				"characteristicProfile", "P1", "values", set("COTTON")));
		assertNull(resolve(expression, "CanonicalVariantArticleAttributeValueSales", "name", "COLOR", "characteristicProfile", "P1",
				"values", set("RED")));
	}

	@Test
	void variantCategoriesAreAddedForGenericArticlesOnly()
	{
		storeProfile();
		store("CanonicalArticle", "articleID", "200", "category", "00", "characteristicProfile", "P1");
		store("CanonicalArticle", "articleID", "300", "category", "00");
		final String expression = "determineVariantCategoriesAndCategoryName(articleGroup, articleID)";

		// Every entry carries the catalog suffix. The order is profile category, one category per
		// variant characteristic, then the article group. Article 200 gets only the profile and
		// the group, and 300, which has no profile, only the group.
		assertEquals(List.of("P1" + CATALOG, "P1_COLOR" + CATALOG, "P1_LENGTH" + CATALOG, "P1_WEIGHT" + CATALOG, "SHIRTS" + CATALOG),
				resolve(expression, "CanonicalArticle", "articleID", "100", "articleGroup", "SHIRTS"));
		assertEquals(List.of("P1" + CATALOG, "SHIRTS" + CATALOG),
				resolve(expression, "CanonicalArticle", "articleID", "200", "articleGroup", "SHIRTS"));
		assertEquals(List.of("SHIRTS" + CATALOG), resolve(expression, "CanonicalArticle", "articleID", "300", "articleGroup", "SHIRTS"));
	}

	@Test
	void variantCategoryValuesAreKeysOfVariantCharacteristics()
	{
		storeProfile();
		final String expression = "determineVariantCategoryValues(name, characteristicProfile, values)";

		// Each value becomes profile_name_value plus the catalog, here RED then BLUE. MATERIAL
		// gives null.
		assertEquals(List.of("P1_COLOR_RED" + CATALOG, "P1_COLOR_BLUE" + CATALOG), resolve(expression,
				"CanonicalVariantArticleAttributeValueSales", "name", "COLOR", "characteristicProfile", "P1", "values", set("RED", "BLUE")));
		assertNull(resolve(expression, "CanonicalVariantArticleAttributeValueSales", "name", "MATERIAL", "characteristicProfile", "P1",
				"values", set("COTTON")));
	}

	/**
	 * Stores variant 101 of base article 100 with COLOR, LENGTH and WEIGHT values. A comma in
	 * color yields several COLOR values, which the ambiguity test relies on. WEIGHT is a range
	 * from 1 to 2 with dependency code 3.
	 */
	private void storeVariant(final String color)
	{
		storeProfile();
		store("CanonicalVariantArticleAttributeValueSales", "articleID", "101", "baseArticleID", "100", "name", "COLOR", "values",
				set(color.split(",")));
		store("CanonicalVariantArticleAttributeValueSales", "articleID", "101", "baseArticleID", "100", "name", "LENGTH", "values",
				set("12.5"));
		store("CanonicalVariantArticleAttributeValueSales", "articleID", "101", "baseArticleID", "100", "name", "WEIGHT",
				"valuesFloatFrom", set("1"), "valuesFloatTo", set("2"), "dependencyCode", "3");
	}

	@Test
	void variantArticleGetsOneValueKeyPerVariantCharacteristic()
	{
		storeVariant("RED");

		// 12.5 is encoded as 12x5, and the range 1 to 2 under code 3 as >=1<=2.
		assertEquals(List.of("P1_COLOR_RED" + CATALOG, "P1_LENGTH_12x5" + CATALOG, "P1_WEIGHT_>=1<=2" + CATALOG),
				resolve("determineVariantCategoryValuesForVariantArticle(articleID, baseArticleID)", "CanonicalVariantArticle",
						"articleID", "101", "baseArticleID", "100"));
	}

	@Test
	void variantArticleValueKeysFailOnMissingOrAmbiguousData()
	{
		storeVariant("RED,BLUE");
		store("CanonicalArticle", "articleID", "200", "category", "01");
		final String expression = "determineVariantCategoryValuesForVariantArticle(articleID, baseArticleID)";

		// A base article ID with no stored article, here 999, throws
		// CanonicalItemNotAvailableException.
		assertThrows(CanonicalItemNotAvailableException.class,
				() -> resolve(expression, "CanonicalVariantArticle", "articleID", "101", "baseArticleID", "999"));
		// Base article 200 is stored without a characteristic profile, so the message names the
		// missing profile.
		assertTrue(assertThrows(SaparticleRuntimeException.class,
				() -> resolve(expression, "CanonicalVariantArticle", "articleID", "201", "baseArticleID", "200")).getMessage()
				.contains("no characteristic profile"));
		// storeVariant("RED,BLUE") gave COLOR two values, which is rejected as ambiguous.
		assertTrue(assertThrows(SaparticleRuntimeException.class,
				() -> resolve(expression, "CanonicalVariantArticle", "articleID", "101", "baseArticleID", "100")).getMessage()
				.contains("COLOR has no or multiple value"));
		// Variant 102 has no stored attribute values, so no characteristic values are found.
		assertTrue(assertThrows(SaparticleRuntimeException.class,
				() -> resolve(expression, "CanonicalVariantArticle", "articleID", "102", "baseArticleID", "100")).getMessage()
				.contains("No characteristic values"));
	}
}
