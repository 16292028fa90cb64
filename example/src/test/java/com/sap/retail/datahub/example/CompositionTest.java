/*
 * Composes hand-built raw items into one canonical type per assertion and checks which items the
 * grouping handlers keep, how they are grouped and which fields get filled. Tests that depend on
 * stored data, such as sales-area mappings or a characteristic profile, store it first through the
 * HostTest helpers, before composing. Most assertions compare one field per group via field, so an
 * empty outer list means every item was dropped and no group remains.
 */
package com.sap.retail.datahub.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hybris.datahub.model.RawItem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The composition grouping handlers of 002_saparticle.
 */
class CompositionTest extends HostTest
{
	/**
	 * @return per group, the values of one field of its items
	 */
	private List<List<Object>> field(final String name, final String canonicalType, final RawItem... items)
	{
		// Reduces each group to the values of one field, keeping group order and item order.
		return compose(canonicalType, items).stream()
				.map(group -> group.stream().map(fields -> fields.get(name)).collect(Collectors.toList()))
				.collect(Collectors.toList());
	}

	@Test
	void traceAllWritesTheConfiguredColumnsAndKeepsTheGroup()
	{
		// System.err is swapped for a captured stream and restored in finally, so later tests
		// print normally even if compose throws.
		final PrintStream err = System.err;
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		final List<List<Object>> groups;
		System.setErr(new PrintStream(log, true));
		try
		{
			groups = field("E1BPE1MATHEAD-MATERIAL", "CanonicalArticleUnit",
					raw("RawARTMAS", "E1BPE1MATHEAD-MATERIAL", "200", "E1BPE1MATHEAD-MATL_CAT", "00"),
					raw("RawARTMAS", "E1BPE1MATHEAD-MATERIAL", "201"));
		}
		finally
		{
			System.setErr(err);
		}

		assertEquals(List.of(List.of("200", "201")), groups);
		// The table header shows the last 16 characters of each field name, e.g.
		// "E1BPE1MATHEAD-MATERIAL" becomes "MATHEAD-MATERIAL" and "E1BPE1MATHEAD-CHAR_PROF"
		// becomes "ATHEAD-CHAR_PROF".
		assertTrue(log.toString().contains("| MATHEAD-MATERIAL | MATHEAD-MATL_CAT | ATHEAD-CHAR_PROF | "), log::toString);
		// Values are padded to the 16-character column width, and a field the item lacks, here
		// CHAR_PROF, prints as an empty padded cell.
		assertTrue(log.toString().contains("| 200              | 00               |                  | "), log::toString);
	}

	@Test
	void attributeItemsStayInOneGroupWithEmptyValuesFilledFromTheFunctionModule()
	{
		final List<List<Map<String, Object>>> groups = compose("CanonicalAttribute",
				raw("RawCHRMAS", "E1CABNM-ATNAM", "COLOR", "E1CABNM-E1CAWNM-ATWRT", "RED",
						"E1CABNM-E1RTVALUEHEAD-E1RTVALUE-ATWRT", "ROT"),
				raw("RawCHRMAS", "E1CABNM-ATNAM", "COLOR", "E1CABNM-E1CAWNM-ATWRT", "", "E1CABNM-E1RTVALUEHEAD-E1RTVALUE-ATWRT", "BLUE",
						"E1CABNM-E1RTVALUEHEAD-E1RTVALUE-SRTPO", "2", "E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT-LANGUAGE", "D",
						"E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT-DESCRIPTION", "Blau"),
				raw("RawCHRMAS", "E1CABNM-ATNAM", "COLOR", "E1CABNM-E1RTVALUEHEAD-E1RTVALUE-ATWRT", "GREEN",
						"E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT-LANGUAGE", "Q",
						"E1CABNM-E1RTVALUEHEAD-E1RTVALUE-E1RTVALUETXT-DESCRIPTION", "?"));

		// All three COLOR rows stay together in one group, in input order.
		assertEquals(1, groups.size());
		final List<Map<String, Object>> items = groups.get(0);
		assertEquals("RED", items.get(0).get("E1CABNM-E1CAWNM-ATWRT"));
		// The second item had an empty E1CAWNM-ATWRT, so the value, its sort position and its text
		// come from the E1RTVALUE fields: SRTPO "2" becomes ATZHL and language "D" becomes "de".
		assertEquals(List.of("BLUE", "2", "de", "Blau"), List.of(items.get(1).get("E1CABNM-E1CAWNM-ATWRT"),
				items.get(1).get("E1CABNM-E1CAWNM-ATZHL"), items.get(1).get("E1CABNM-E1CAWNM-E1CAWTM-SPRAS_ISO"),
				items.get(1).get("E1CABNM-E1CAWNM-E1CAWTM-ATWTB")));
		// an unmapped language copies the value but no text
		assertEquals("GREEN", items.get(2).get("E1CABNM-E1CAWNM-ATWRT"));
		assertTrue(!items.get(2).containsKey("E1CABNM-E1CAWNM-E1CAWTM-ATWTB"));
	}

	@Test
	void attributeValueItemsAreGroupedPerValue()
	{
		final List<List<Object>> groups = field("E1CABNM-E1CAWNM-ATWRT", "CanonicalAttributeValue",
				raw("RawCHRMAS", "E1CABNM-ATNAM", "COLOR", "E1CABNM-E1CAWNM-ATWRT", "RED"),
				raw("RawCHRMAS", "E1CABNM-ATNAM", "COLOR", "E1CABNM-E1RTVALUEHEAD-E1RTVALUE-ATWRT", "BLUE"),
				raw("RawCHRMAS", "E1CABNM-ATNAM", "COLOR", "E1CABNM-E1CAWNM-ATWRT", "RED"));

		// Grouping goes by value, whichever of the two value fields holds it: the two RED rows
		// from E1CAWNM form one group and BLUE from E1RTVALUE another; group order is not checked.
		assertEquals(2, groups.size());
		assertTrue(groups.containsAll(List.of(List.of("RED", "RED"), List.of("BLUE"))), groups::toString);
	}

	@Test
	void numericItemsGoToNumValueOrNumRangeValueByTheirRangeFlag()
	{
		final RawItem single = raw("RawCHRMAS", "E1CABNM-ATNAM", "LENGTH", "E1CABNM-ATFOR", "NUM", "E1CABNM-ATINT", "");
		final RawItem range = raw("RawCHRMAS", "E1CABNM-ATNAM", "WEIGHT", "E1CABNM-ATFOR", "NUM", "E1CABNM-ATINT", "X");
		final RawItem character = raw("RawCHRMAS", "E1CABNM-ATNAM", "COLOR", "E1CABNM-ATFOR", "CHAR");

		// ATFOR "NUM" with an empty ATINT goes to the single-value type, with "X" to the range
		// type; the CHAR row is dropped from both.
		assertEquals(List.of(List.of("LENGTH")), field("E1CABNM-ATNAM", "CanonicalAttributeNumValue", single, range, character));
		assertEquals(List.of(List.of("WEIGHT")), field("E1CABNM-ATNAM", "CanonicalAttributeNumRangeValue", single, range, character));
		// When no item fits, the group disappears rather than staying as an empty group.
		assertEquals(List.of(), field("E1CABNM-ATNAM", "CanonicalAttributeNumValue", character));
	}

	@Test
	void classifyingValuesKeepTheArticlesOwnValuesWithoutRanges()
	{
		final List<List<Object>> groups = field("E1BPE1AUSPRT-CHAR_NAME", "CanonicalArticleClassifyingAttributeValueSales",
				classifying("200", "MATERIAL", null), classifying("201", "SIZE", null), classifying("200", "!OLD", null),
				classifying("200", "C1", "1"), classifying("200", "C2", "2"), classifying("200", "C5", "5"),
				classifying("200", "C6", "6"), classifying("200", "CB", ""));

		// Kept are rows whose AUSPRT-MATERIAL matches header article 200, whose name does not
		// start with "!" and whose dependency code is null, "1", "6" or ""; article 201, "!OLD"
		// and codes "2" and "5" are dropped.
		assertEquals(List.of(List.of("MATERIAL", "C1", "C6", "CB")), groups);
	}

	/**
	 * Every row carries header article 200; the article parameter sets only E1BPE1AUSPRT-MATERIAL.
	 */
	private static RawItem classifying(final String article, final String name, final String dependencyCode)
	{
		final RawItem item = raw("RawARTMAS", "E1BPE1MATHEAD-MATERIAL", "200", "E1BPE1AUSPRT-MATERIAL", article,
				"E1BPE1AUSPRT-CHAR_NAME", name);
		item.setField("E1BPE1AUSPRT-CHAR_VAL_DEPENDENCY_CODE", dependencyCode);
		return item;
	}

	@Test
	void variantValuesLeaveOutTheBaseArticle()
	{
		// The opposite filter: rows of header article 200 go, rows of 201 stay unless their name
		// starts with "!".
		assertEquals(List.of(List.of("COLOR")), field("E1BPE1AUSPRT-CHAR_NAME", "CanonicalVariantArticleAttributeValueSales",
				classifying("200", "COLOR", null), classifying("201", "COLOR", null), classifying("201", "!OLD", null)));
	}

	@Test
	void variantAttributesAreTheCharacteristicsWithRelevanceTwo()
	{
		// Only rows with RELEV "2" and a non-empty ATNAM survive.
		assertEquals(List.of(List.of("COLOR")), field("E1KLAHM-E1KSMLM-ATNAM", "CanonicalVariantAttributes",
				raw("RawCLSMAS", "E1KLAHM-E1KSMLM-ATNAM", "COLOR", "E1KLAHM-E1KSMLM-RELEV", "2"),
				raw("RawCLSMAS", "E1KLAHM-E1KSMLM-ATNAM", "MATERIAL", "E1KLAHM-E1KSMLM-RELEV", "1"),
				raw("RawCLSMAS", "E1KLAHM-E1KSMLM-ATNAM", "", "E1KLAHM-E1KSMLM-RELEV", "2")));
	}

	@Test
	void taxRowsNeedAFirstTaxCategory()
	{
		// The FR row has only TAX_TYPE_2 and is dropped; the DE row has TAX_TYPE_1 and stays.
		assertEquals(List.of(List.of("DE")), field("E1BPE1MLANRT-DEPCOUNTRY_ISO", "CanonicalArticleTaxClassification",
				raw("RawARTMAS", "E1BPE1MLANRT-DEPCOUNTRY_ISO", "DE", "E1BPE1MLANRT-TAX_TYPE_1", "MWST", "E1BPE1MLANRT-TAX_TYPE_2", "X"),
				raw("RawARTMAS", "E1BPE1MLANRT-DEPCOUNTRY_ISO", "FR", "E1BPE1MLANRT-TAX_TYPE_2", "TVA")));
	}

	@Test
	void salesRowsAreKeptWhereTheSalesAreaMapsToACatalog()
	{
		storeMapping("1000", "10", "Sales1000:Staged");

		// Only 1000/10 is mapped, so 1000/20 and 2000/10 are dropped, and a lone unmapped row
		// leaves no group at all.
		assertEquals(List.of(List.of("1000")), field("E1BPE1MVKERT-SALES_ORG", "CanonicalArticleSales",
				raw("RawARTMAS", "E1BPE1MVKERT-SALES_ORG", "1000", "E1BPE1MVKERT-DISTR_CHAN", "10"),
				raw("RawARTMAS", "E1BPE1MVKERT-SALES_ORG", "1000", "E1BPE1MVKERT-DISTR_CHAN", "20"),
				raw("RawARTMAS", "E1BPE1MVKERT-SALES_ORG", "2000", "E1BPE1MVKERT-DISTR_CHAN", "10")));
		assertEquals(List.of(), field("E1BPE1MVKERT-SALES_ORG", "CanonicalArticleSales",
				raw("RawARTMAS", "E1BPE1MVKERT-SALES_ORG", "2000", "E1BPE1MVKERT-DISTR_CHAN", "10")));
	}

	@Test
	void posRowsWithoutPlantAreKeptWhereTheSalesAreaMapsWithABooleanDiscountFlag()
	{
		storeMapping("1000", "10", "Sales1000:Staged");

		// The two 1000 rows with plant "" or null are kept; R100 has a plant and 2000 is unmapped.
		// DISC_ALLWD "X" becomes true and "" becomes false.
		assertEquals(List.of(List.of(true, false)), field("E1BPE1WLK2RT-DISC_ALLWD", "CanonicalArticlePOS",
				pos("1000", "", "X"), pos("1000", null, ""), pos("1000", "R100", "X"), pos("2000", "", "X")));
	}

	/**
	 * All rows use channel 10, so the sales organization and the plant decide which rows are kept.
	 */
	private static RawItem pos(final String salesOrganization, final String plant, final String discountAllowed)
	{
		final RawItem item = raw("RawARTMAS", "E1BPE1WLK2RT-SALES_ORG", salesOrganization, "E1BPE1WLK2RT-DISTR_CHAN", "10",
				"E1BPE1WLK2RT-DISC_ALLWD", discountAllowed);
		item.setField("E1BPE1WLK2RT-PLANT", plant);
		return item;
	}

	@Test
	void genericArticleRowsAreDroppedWhenItsVariantAttributesAllowRangesWithoutDependencyCodes()
	{
		// Profile P1 allows ranges for WEIGHT; article 100 starts with code "1" and keeps both
		// rows, article 300 starts with null and loses both although its second row has "1", and
		// article 200 with category "00" is kept.
		storeProfile();

		// the first row of a generic article decides for all its rows
		assertEquals(List.of(List.of("100", "100", "200")), field("E1BPE1MATHEAD-MATERIAL", "CanonicalArticle", generic("100", "1"),
				generic("100", null), raw("RawARTMAS", "E1BPE1MATHEAD-MATERIAL", "200", "E1BPE1MATHEAD-MATL_CAT", "00"),
				generic("300", null), generic("300", "1")));
	}

	@Test
	void genericArticleRowsAreDroppedWhenItsVariantAttributesCannotBeDetermined()
	{
		storeProfile();
		// A second variant attribute set for P1, with COLOR and SIZE, sits beside the one
		// storeProfile stored, and article 100 is dropped even with code "1".
		store("CanonicalVariantAttributes", "categoryID", "P1", "categoryType", "026", "attributeIDs", set("COLOR", "SIZE"));

		assertEquals(List.of(), field("E1BPE1MATHEAD-MATERIAL", "CanonicalArticle", generic("100", "1")));
	}

	private static RawItem generic(final String article, final String dependencyCode)
	{
		// Category "01" and profile P1 are what make these rows subject to the profile checks in
		// the two tests above.
		final RawItem item = raw("RawARTMAS", "E1BPE1MATHEAD-MATERIAL", article, "E1BPE1MATHEAD-MATL_CAT", "01",
				"E1BPE1MATHEAD-CHAR_PROF", "P1");
		item.setField("E1BPE1AUSPRT-CHAR_VAL_DEPENDENCY_CODE", dependencyCode);
		return item;
	}

	@Test
	void handlersApplyOnlyToTheirRawAndCanonicalTypes()
	{
		final RawItem unmappedSales = raw("RawARTMAS", "E1BPE1MVKERT-SALES_ORG", "2000", "E1BPE1MVKERT-DISTR_CHAN", "10");
		final RawItem otherRawType = raw("RawCHRMAS", "E1BPE1MVKERT-SALES_ORG", "2000", "E1BPE1MVKERT-DISTR_CHAN", "10");

		// An unmapped sales row survives composition into another canonical type, and a row of raw
		// type RawCHRMAS survives composition into CanonicalArticleSales.
		assertEquals(List.of(List.of("2000")), field("E1BPE1MVKERT-SALES_ORG", "CanonicalArticleUnit", unmappedSales));
		assertEquals(List.of(List.of("2000")), field("E1BPE1MVKERT-SALES_ORG", "CanonicalArticleSales", otherRawType));
	}
}
