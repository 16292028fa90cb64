/*
 * Publishes single canonical items to target item types through host.publish and checks the
 * returned items, selected fields and the publication status recorded for the source item. Data
 * the handlers consult, such as sales-area mappings, article sales and the characteristic profile,
 * is stored in the pools first. A dropped item shows as an empty result, in several cases with
 * status SUCCESS/INCOMPLETE, while an item no handler changes comes back as itself.
 */
package com.sap.retail.datahub.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hybris.datahub.model.CanonicalItem;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The publication grouping handlers of 002_saparticle.
 */
class PublicationTest extends HostTest
{
	/**
	 * Status the tests expect for items that are not published, as a type/detail string.
	 */
	private static final String COMPLETED = "SUCCESS/INCOMPLETE";
	/**
	 * Suffix of the variant category and value category references in the expected strings.
	 */
	private static final String CATALOG = ":ClassificationCatalog:Staged";

	/**
	 * @return per published item, the values of the given fields
	 */
	private static List<List<Object>> fields(final List<CanonicalItem> items, final String... names)
	{
		// String.valueOf turns a missing field into "null", which is why the product-catalog copy
		// shows "null" as its sales organization.
		return items.stream().map(item -> List.of(names).stream().map(name -> String.valueOf(item.getField(name)))
				.collect(Collectors.<Object> toList())).collect(Collectors.toList());
	}

	private static CanonicalItem variantAttributes(final String... attributeIDs)
	{
		return item("CanonicalVariantAttributes", "categoryID", "P1", "categoryType", "026", "attributeIDs", set(attributeIDs));
	}

	private void storeSales(final String articleID, final String salesOrganization)
	{
		store("CanonicalArticleSales", "articleID", articleID, "salesOrganization", salesOrganization, "distributionChannel", "10");
	}

	@Test
	void characteristicProfilesArePublishedWithoutParent()
	{
		final CanonicalItem profile = item("CanonicalCategory", "categoryID", "P1", "merchandiseType", "2", "categoryParent", "ROOT");
		final CanonicalItem category = item("CanonicalCategory", "categoryID", "C1", "merchandiseType", "1", "categoryParent", "ROOT");

		// The profile comes back as the same object with categoryParent removed in place;
		// merchandiseType "1" leaves the parent untouched.
		assertEquals(List.of(profile), host.publish("TargetCategory", profile));
		assertNull(profile.getField("categoryParent"));
		assertEquals(List.of(category), host.publish("TargetCategory", category));
		assertEquals("ROOT", category.getField("categoryParent"));
	}

	@Test
	void variantRelevantAttributeAssignmentsAreNotPublished()
	{
		final CanonicalItem variantRelevant = item("CanonicalAttributeCategoryRelation", "attributeID", "COLOR", "relevance", "2");
		final CanonicalItem other = item("CanonicalAttributeCategoryRelation", "attributeID", "MATERIAL", "relevance", "1");

		// Relevance "2" is dropped with a status; relevance "1" passes through with none.
		assertEquals(List.of(), host.publish("TargetClassAttributeAssignment", variantRelevant));
		assertEquals(COMPLETED, status(variantRelevant));
		assertEquals(List.of(other), host.publish("TargetClassAttributeAssignment", other));
		assertNull(status(other));
	}

	@Test
	void articleAttributeValuesAreCopiedPerSalesAreaWhereTheArticleIsSold()
	{
		storeMapping("1000", "10", "Sales1000:Staged");
		storeMapping("2000", "10", "Sales2000:Staged");
		storeSales("100", "1000");

		final List<CanonicalItem> published = host.publish("TargetArticleClassifyingAttributeValues",
				item("CanonicalArticleClassifyingAttributeValueSales", "articleID", "100", "name", "MATERIAL"));

		// Article 100 is sold only in 1000, so one copy goes to Sales1000:Staged and one without
		// sales organization to ProductCatalog:Staged; 2000 is mapped but gets nothing.
		assertEquals(List.of(List.of("1000", "Sales1000:Staged"), List.of("null", "ProductCatalog:Staged")),
				fields(published, "salesOrganization", "catalogVersion"));
	}

	@Test
	void variantAttributeValuesAreCopiedPerSalesAreaUnlessTheCharacteristicIsVariantRelevant()
	{
		storeProfile();
		storeMapping("1000", "10", "Sales1000:Staged");
		storeMapping("2000", "10", "Sales2000:Staged");
		storeSales("101", "2000");
		final CanonicalItem color = item("CanonicalVariantArticleAttributeValueSales", "articleID", "101", "baseArticleID", "100",
				"name", "COLOR");
		final CanonicalItem material = item("CanonicalVariantArticleAttributeValueSales", "articleID", "101", "baseArticleID", "100",
				"name", "MATERIAL");

		// COLOR has relevance "2" in P1, the profile of base article 100, so it is dropped;
		// MATERIAL has relevance "1" and is copied for 2000, where variant 101 is sold.
		assertEquals(List.of(), host.publish("TargetVariantArticleClassifyingAttributeValues", color));
		assertEquals(COMPLETED, status(color));
		assertEquals(List.of(List.of("2000", "Sales2000:Staged"), List.of("null", "ProductCatalog:Staged")),
				fields(host.publish("TargetVariantArticleClassifyingAttributeValues", material), "salesOrganization", "catalogVersion"));
		assertNull(status(material));
	}

	@Test
	void articleComponentsAreCopiedPerSalesAreaWhereBothArticlesAreSold()
	{
		store("CanonicalArticle", "articleID", "100");
		store("CanonicalArticle", "articleID", "200");
		storeMapping("1000", "10", "Sales1000:Staged");
		storeMapping("2000", "10", "Sales2000:Staged");
		storeSales("100", "1000");
		storeSales("100", "2000");
		storeSales("200", "1000");
		final CanonicalItem component = item("CanonicalArticleComponent", "structuredArticle", "100", "component", "200");

		// Article 100 is sold in 1000 and 2000 but component 200 only in 1000, so only the common
		// area 1000 gets a copy besides the product-catalog one.
		assertEquals(List.of(List.of("1000", "Sales1000:Staged"), List.of("null", "ProductCatalog:Staged")),
				fields(host.publish("TargetArticleComponent", component), "salesOrganization", "catalogVersion"));
		assertNull(status(component));
	}

	@Test
	void articleComponentsOfMissingArticlesAreOnlyMarked()
	{
		store("CanonicalArticle", "articleID", "100");
		final CanonicalItem missingComponent = item("CanonicalArticleComponent", "structuredArticle", "100", "component", "300");
		final CanonicalItem missingStructured = item("CanonicalArticleComponent", "structuredArticle", "300", "component", "100");

		// Either missing article returns the component unchanged; a missing component 300 sets
		// FAILURE/INCOMPLETE, a missing structured article 300 SUCCESS/INCOMPLETE.
		assertEquals(List.of(missingComponent), host.publish("TargetArticleComponent", missingComponent));
		assertEquals("FAILURE/INCOMPLETE", status(missingComponent));
		assertEquals(List.of(missingStructured), host.publish("TargetArticleComponent", missingStructured));
		assertEquals(COMPLETED, status(missingStructured));
	}

	@Test
	void componentRemovalsAreCopiedPerSalesAreaWhereTheStructuredArticleIsSold()
	{
		store("CanonicalArticle", "articleID", "100");
		storeMapping("1000", "10", "Sales1000:Staged");
		storeMapping("2000", "10", "Sales2000:Staged");
		storeSales("100", "2000");
		final CanonicalItem removal = item("CanonicalArticleComponentRemove", "structuredArticle", "100", "component", "300");
		final CanonicalItem unknown = item("CanonicalArticleComponentRemove", "structuredArticle", "300", "component", "100");

		// Only the structured article must exist and be sold; component 300 is never stored and
		// the copy for 2000 is still made.
		assertEquals(List.of(List.of("2000", "Sales2000:Staged"), List.of("null", "ProductCatalog:Staged")),
				fields(host.publish("TargetArticleComponentRemove", removal), "salesOrganization", "catalogVersion"));
		assertEquals(List.of(unknown), host.publish("TargetArticleComponentRemove", unknown));
		assertEquals(COMPLETED, status(unknown));
	}

	@Test
	void baseArticlesAndVariantsAreKeptOutOfEachOthersTargets()
	{
		final CanonicalItem variant = item("CanonicalArticle", "articleID", "101", "baseArticleID", "100");
		final CanonicalItem variantSales = item("CanonicalArticleSales", "articleID", "101", "baseArticleID", "100");
		final CanonicalItem base = item("CanonicalArticle", "articleID", "100", "baseArticleID", "100");

		// An article whose articleID differs from its baseArticleID is a variant: dropped from
		// TargetArticle with a status and from TargetArticleSales without one, while a base
		// article is dropped from the variant sales target.
		assertEquals(List.of(), host.publish("TargetArticle", variant));
		assertEquals(COMPLETED, status(variant));
		assertEquals(List.of(), host.publish("TargetArticleSales", variantSales));
		assertNull(status(variantSales));
		assertEquals(List.of(), host.publish("TargetVariantArticleSales", base));
		assertEquals(List.of(base), host.publish("TargetArticle", base));
		assertNull(status(base));
	}

	@Test
	void variantCategoriesAreLinkedInPositionOrderWithTheirValueCategories()
	{
		storeProfile();

		final List<CanonicalItem> published = host.publish("TargetArticleVariantCategory",
				variantAttributes("COLOR", "LENGTH", "WEIGHT"));

		// The chain follows positionNumber LENGTH, COLOR, WEIGHT: each category has the previous
		// one as supercategory and the next one plus its own value categories as subcategories,
		// e.g. COLOR gets P1_LENGTH above and P1_WEIGHT, P1_COLOR_RED and P1_COLOR_BLUE below; the
		// output order follows the attributeIDs list.
		assertEquals(List.of(List.of("COLOR", "Color", "[, P1_LENGTH" + CATALOG + "]",
				"[, P1_WEIGHT" + CATALOG + ", P1_COLOR_RED" + CATALOG + ", P1_COLOR_BLUE" + CATALOG + "]"),
				List.of("LENGTH", "Length", "[]", "[, P1_COLOR" + CATALOG + ", P1_LENGTH_12x5" + CATALOG + "]"),
				List.of("WEIGHT", "Weight", "[, P1_COLOR" + CATALOG + "]", "[, P1_WEIGHT_>=1<=2" + CATALOG + "]")),
				fields(published, "attributeID", "attributeName", "supercategories", "subcategories"));
		// a characteristic without variant-relevant relation has no neighbours
		assertEquals(List.of("MATERIAL", "[]", "[]"), fields(host.publish("TargetArticleVariantCategory",
				variantAttributes("MATERIAL", "COLOR")), "attributeID", "supercategories", "subcategories").get(0));
	}

	@Test
	void variantCategoriesAreNotPublishedWhenACharacteristicIsMissingOrInconsistent()
	{
		storeProfile();
		store("CanonicalAttribute", "attributeID", "SIZE", "attributeType", "CHAR");
		final CanonicalItem missing = variantAttributes("FIT", "COLOR");
		final CanonicalItem withoutRelation = variantAttributes("COLOR", "SIZE");

		// FIT is not stored at all, which drops the item with a status; SIZE is stored but has no
		// relation to P1, which drops the item without one.
		assertEquals(List.of(), host.publish("TargetArticleVariantCategory", missing));
		assertEquals(COMPLETED, status(missing));
		assertEquals(List.of(), host.publish("TargetArticleVariantCategory", withoutRelation));
		assertNull(status(withoutRelation));
	}

	@Test
	void variantValueCategoriesAreNamedPerLocale()
	{
		storeProfile();

		final List<CanonicalItem> published = host.publish("TargetArticleVariantValueCategory",
				variantAttributes("COLOR", "LENGTH", "WEIGHT"));

		// One item per value, carrying the value's sequence; in the ID the decimal point of 12.5
		// becomes "x" and the range 1 to 2 becomes ">=1<=2".
		assertEquals(List.of(List.of("COLOR", "RED", "1"), List.of("COLOR", "BLUE", "2"), List.of("LENGTH", "12x5", "1"),
				List.of("WEIGHT", ">=1<=2", "1")), fields(published, "attributeID", "attributeValueID", "sequence"));
		// CHAR value names are copied from the stored map, while NUM names are formatted per
		// locale: "12.5 cm" in English, "12,5 cm" in German, and "1 - 2 kg" for the range in both.
		assertEquals(Map.of("en", "Red"), published.get(0).getField("attributeValueName"));
		assertEquals(Map.of(Locale.ENGLISH, "12.5 cm", Locale.GERMAN, "12,5 cm"), published.get(2).getField("attributeValueName"));
		assertEquals(Map.of(Locale.ENGLISH, "1 - 2 kg", Locale.GERMAN, "1 - 2 kg"), published.get(3).getField("attributeValueName"));
	}

	@Test
	void variantValueCategoriesAreNotPublishedWithoutTheCharacteristicsValues()
	{
		storeProfile();
		final CanonicalItem missing = variantAttributes("COLOR", "FIT");

		// FIT has no stored values, so no value category is published for any characteristic,
		// COLOR included, and the item gets the status.
		assertEquals(List.of(), host.publish("TargetArticleVariantValueCategory", missing));
		assertEquals(COMPLETED, status(missing));
	}
}
