/*
 * Checks the numeric converter and the sales area catalog mapping utilities taken from the host,
 * plus one converter built with a German input locale. Numbers are parsed in the input locale and
 * written without grouping. Ranges are rendered by dependency codes 1 to 9. Mappings are loaded
 * page by page and then served from a cache until its lifetime is lowered.
 */
package com.sap.retail.datahub.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.retail.datahub.saparticle.exception.NotSupportedValueRangeException;
import com.sap.retail.datahub.saparticle.tools.NumericAttributeFormatConverter;
import com.sap.retail.datahub.saparticle.tools.SalesAreaCatalogMappingUtils;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The number conversions and the sales area to catalog mappings that the handlers and resolvers rest on.
 */
class ToolsTest extends HostTest
{
	@Test
	void articleNumbersAreReadInTheIDocLocaleAndWrittenWithoutGrouping() throws ParseException
	{
		final NumericAttributeFormatConverter converter = host.getBean(NumericAttributeFormatConverter.class);
		final NumericAttributeFormatConverter german = new NumericAttributeFormatConverter();
		german.setIDocInputLocale("de");

		// Read in German, 1.234,50 gives 1234.5. The bean drops the tenth decimal, keeps the sign
		// and reads empty as 0. It rejects range and comparison text with
		// NotSupportedValueRangeException and fails on words with ParseException.
		assertEquals("1234.5", german.convertNumericValueFromArticle("1.234,50"));
		assertEquals("0.123456789", converter.convertNumericValueFromArticle("0.1234567891"));
		assertEquals("-12", converter.convertNumericValueFromArticle("-12"));
		assertEquals("0", converter.convertNumericValueFromArticle(""));
		assertThrows(NotSupportedValueRangeException.class, () -> converter.convertNumericValueFromArticle("12 - 22"));
		assertThrows(NotSupportedValueRangeException.class, () -> converter.convertNumericValueFromArticle("=12"));
		assertThrows(ParseException.class, () -> converter.convertNumericValueFromArticle("twelve"));
		// A non-localized number is rendered per locale, with a point for English and a comma for
		// German.
		assertEquals(Map.of(Locale.ENGLISH, "1234.5", Locale.GERMAN, "1234,5"),
				converter.convertAndTranslateNonLocalizedNumber("1234.5", null));
	}

	/**
	 * Each row gives a dependency code, the value ID for 10 and 20, and the display name. Code 1
	 * uses only the lower value, codes 2 to 5 use both bounds, and 6 to 9 use one bound with a
	 * comparison. For example, code 4 gives >10<20 and "> 10 - < 20 kg".
	 */
	@ParameterizedTest
	@CsvSource({ "1, 10, 10", "2, >=10<20, 10 - < 20", "3, >=10<=20, 10 - 20", "4, >10<20, > 10 - < 20", "5, >10<=20, > 10 - 20",
			"6, <10, < 10", "7, <=10, <= 10", "8, >10, > 10", "9, >=10, >= 10" })
	void rangesFollowTheirDependencyCode(final String dependencyCode, final String variantValueID, final String name)
			throws ParseException
	{
		final NumericAttributeFormatConverter converter = host.getBean(NumericAttributeFormatConverter.class);

		assertEquals(variantValueID, converter.convertNumberRangeForVariantValueID("10", "20", dependencyCode));
		assertEquals(Map.of(Locale.ENGLISH, name + " kg", Locale.GERMAN, name + " kg"),
				converter.convertAndTranslateNumberRange("10", "20", dependencyCode, "kg"));
	}

	@Test
	void anInvalidDependencyCodeIsRejected()
	{
		final NumericAttributeFormatConverter converter = host.getBean(NumericAttributeFormatConverter.class);

		// Code 0 lies outside 1 to 9, so both conversions throw InvalidParameterException.
		assertThrows(InvalidParameterException.class, () -> converter.convertNumberRangeForVariantValueID("10", "20", "0"));
		assertThrows(InvalidParameterException.class, () -> converter.convertAndTranslateNumberRange("10", "20", "0", null));
	}

	@Test
	void mappingsAreReadPageByPageAndServedFromTheCache()
	{
		final SalesAreaCatalogMappingUtils utils = host.getBean(SalesAreaCatalogMappingUtils.class);
		// With a page size of 2, five mappings span several pages, so a count of 5 shows that
		// reading continues past the first page.
		utils.setPageSize(2);
		for (int i = 1; i <= 5; i++)
		{
			storeMapping("100" + i, "10", "Sales" + i);
		}

		assertEquals(5, utils.getSalesAreaToCatalogMappings().size());
		assertEquals("Sales5", utils.getCatalogVersion("1005", "10"));
		assertEquals("DE", utils.getCatalogTaxCountry("1001", "10"));

		// A mapping stored after the load stays unseen while the cache is live. A negative
		// lifetime makes the next call reload and find Sales6.
		storeMapping("1006", "10", "Sales6");
		assertNull(utils.getCatalogVersion("1006", "10"));
		utils.setCacheLifetimeMSec(-1);
		assertEquals("Sales6", utils.getCatalogVersion("1006", "10"));
	}
}
