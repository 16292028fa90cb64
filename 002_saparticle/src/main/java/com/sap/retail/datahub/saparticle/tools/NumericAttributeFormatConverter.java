package com.sap.retail.datahub.saparticle.tools;

import com.sap.retail.datahub.saparticle.exception.NotSupportedValueRangeException;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Required;

/**
 * Class {@link NumericAttributeFormatConverter} converts numeric values for numeric categories.
 */
public class NumericAttributeFormatConverter
{

    private Locale iDocInputLocale;

    private Locale localeForNumericCategories = Locale.ENGLISH;

    private int maxFractionDigits = 9;

    /**
     * The setter stores the given list itself, and the getter returns that same list.
     */
    private List<Locale> localesForNumericCategoryValues = Arrays.asList(Locale.ENGLISH);

    /**
     * Parses a number formatted in the IDoc input locale and returns it formatted in the locale for numeric
     * categories, without grouping and with at most the configured number of fraction digits. Ranges are not
     * supported.
     *
     * @param formattedNumber
     * @return
     * @throws ParseException
     */
    public String convertNumericValueFromArticle(final String formattedNumber) throws ParseException
    {
        //send an error when values come in from an article, which are ranges. Such as: 12-22 or <12 or >12 or =12
        if (formattedNumber.contains(" - ") || formattedNumber.contains("<") || formattedNumber.contains(">")
                || formattedNumber.contains("="))
        {
            throw new NotSupportedValueRangeException();
        }
        else
        {
            // This is reached only for text without " - ", "<", ">" or "=". A negative value such
            // as -12 gets here because the dash check needs spaces around the dash.
            final Number convertedNumber = convertInputNumber(formattedNumber, iDocInputLocale);
            // Input is parsed in the IDoc locale but written in the locale for numeric categories.
            // With German input and English output, "1.234,5" becomes "1234.5".
            final DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(localeForNumericCategories);
            // At most nine fraction digits by default, rounded half-even, so 0.1234567891 gives
            // 0.123456789. Trailing zeros are dropped, so 30.00 gives 30.
            decimalFormat.setMaximumFractionDigits(maxFractionDigits);
            decimalFormat.setGroupingUsed(false);
            return decimalFormat.format(convertedNumber);

        }
    }

    /**
     * A variantID for a Numeric Variant Value shall not contain dots or commas, which would confuse ImpEx. This method
     * converts a formatted number as input (read from article) and replaces dots and commas by the variant
     * ID-internal character 'x'.
     *
     * @param formattedNumber
     * @return
     * @throws ParseException
     */
    public String convertNumericValueFromArticleForVariantID(final String formattedNumber) throws ParseException
    {
        // "12.5" becomes "12x5". A German category locale produces "12,5", which also becomes
        // "12x5".
        return convertVariantIDsForImpex(convertNumericValueFromArticle(formattedNumber));
    }

    /**
     * Converts a variant ID by replacing dots and commas with the internal character 'x'.
     *
     * @param variantID
     * @return
     */
    public String convertVariantIDsForImpex(final String variantID)
    {
        // Every dot and comma is replaced. A value that still has grouping separators, such as
        // 1,234.5, yields 1x234x5.
        return variantID.replaceAll("\\.", "x").replaceAll(",", "x");
    }

    /**
     * Returns the value for a numerical Variant value that is used as variantID in the target system. The input value
     * is a value from IDoc (Classification view). A value containing E+, for example 3.00E+1, is handled by replacing
     * the E+ with E before parsing. The number is formatted in the default locale without grouping and commas and dots
     * are replaced by the internal character 'x'.
     *
     * @param numberToConvert
     * @return
     * @throws ParseException
     */
    public String convertNonLocalizedNumberForVariantValueID(final String numberToConvert) throws ParseException
    {
        // Both separators become 'x', so the ID does not depend on which one the category locale
        // writes.
        return convertNonLocalizedNumber(numberToConvert, null).replaceAll(",", "x").replaceAll("\\.", "x");
    }

    /**
     * Returns the variantID for a numerical Variant value range. The input values are values from IDoc
     * (Classification view). The numbers are formatted in the default locale without grouping and combined according
     * to the dependency code.
     *
     * @param numberFrom
     * @param numberTo
     * @param dependencyCode
     * @return
     * @throws ParseException
     */
    public String convertNumberRangeForVariantValueID(final String numberFrom, final String numberTo, final String dependencyCode) throws ParseException
    {
        String rangeID;
        // Both bounds are parsed before the code is checked. An unparsable value therefore throws
        // ParseException even for a code that uses only the lower bound. A null dependency code
        // makes the switch throw NullPointerException.
        final String formattedNumberFrom = convertNonLocalizedNumber(numberFrom);
        final String formattedNumberTo = convertNonLocalizedNumber(numberTo);
        switch (dependencyCode)
        {
            // Codes 1 and 6 to 9 use only the lower bound. Example: code 2 with 10 and 20 gives
            // ">=10<20", and code 7 with 10 gives "<=10".
            case "1":
                rangeID = formattedNumberFrom;
                break;
            case "2":
                rangeID = ">=".concat(formattedNumberFrom.concat("<").concat(formattedNumberTo));
                break;
            case "3":
                rangeID = ">=".concat(formattedNumberFrom.concat("<=").concat(formattedNumberTo));
                break;
            case "4":
                rangeID = ">".concat(formattedNumberFrom.concat("<").concat(formattedNumberTo));
                break;
            case "5":
                rangeID = ">".concat(formattedNumberFrom.concat("<=").concat(formattedNumberTo));
                break;
            case "6":
                rangeID = "<".concat(formattedNumberFrom);
                break;
            case "7":
                rangeID = "<=".concat(formattedNumberFrom);
                break;
            case "8":
                rangeID = ">".concat(formattedNumberFrom);
                break;
            case "9":
                rangeID = ">=".concat(formattedNumberFrom);
                break;
            default:
                throw new InvalidParameterException("Value " + dependencyCode + "for dependency code is invalid.");
        }
        return rangeID;

    }


    /**
     * Default locale is English without grouping.
     *
     * @param numberToConvert
     * @param loc
     * @return
     */
    private String convertNonLocalizedNumber(final String numberToConvert, final Locale loc) throws ParseException
    {
        // Input is always read as English whatever loc is. Only the output follows loc, or the
        // locale for numeric categories when loc is null.
        final Number parsedNumber = convertInputNumber(numberToConvert, Locale.ENGLISH);

        DecimalFormat decimalFormat;
        if (loc != null)
        {
            decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(loc);
        }
        else
        {
            decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(localeForNumericCategories);
        }

        decimalFormat.setMaximumFractionDigits(maxFractionDigits);
        decimalFormat.setGroupingUsed(false);
        return decimalFormat.format(parsedNumber);
    }

    /**
     * Parses an English formatted number and returns it formatted in the locale for numeric categories. Default locale
     * is English without grouping.
     *
     * @param numberToConvert
     * @return
     */
    public String convertNonLocalizedNumber(final String numberToConvert) throws ParseException
    {
        return convertNonLocalizedNumber(numberToConvert, null);
    }


    /**
     * Converts an English formatted number into a number formatted for each configured locale, followed by the unit
     * if one is given.
     *
     * @param numberToConvert
     * @param unit
     * @return
     */
    public Map<Locale, String> convertAndTranslateNonLocalizedNumber(final String numberToConvert, final String unit) throws ParseException
    {
        // There is one entry per configured locale, and a locale listed twice yields one entry.
        // With unit "cm", 12.5 for English gives "12.5 cm".
        final Map<Locale, String> numbers = new HashMap<>();
        for (final Locale l : localesForNumericCategoryValues)
        {
            final String formattedNumber = convertNonLocalizedNumber(numberToConvert, l);
            numbers.put(l, unit != null ? formattedNumber.concat(" ").concat(unit) : formattedNumber);
        }
        return numbers;
    }

    /**
     * This method converts a number range (in a from and to value) into a language dependent number range for each
     * configured locale, including the unit if one is given.
     *
     * @param numberFrom
     * @param numberTo
     * @param dependencyCode
     * @param unit
     * @return
     */
    public Map<Locale, String> convertAndTranslateNumberRange(final String numberFrom, final String numberTo, final String dependencyCode, final String unit) throws ParseException
    {
        // With an empty locale list the loop never runs, so the dependency code is not checked and
        // an empty map is returned.
        final Map<Locale, String> ranges = new HashMap<>();

        for (final Locale l : localesForNumericCategoryValues)
        {
            final String formattedNumberFrom = convertNonLocalizedNumber(numberFrom, l);
            final String formattedNumberTo = convertNonLocalizedNumber(numberTo, l);

            // Display forms use spaces, unlike variant IDs. Code 2 with 10 and 20 gives "10 - <
            // 20", and code 3 gives "10 - 20"; the unit follows after a space.
            switch (dependencyCode)
            {
                case "1":
                    ranges.put(l, unit != null ? formattedNumberFrom.concat(" ").concat(unit) : formattedNumberFrom);
                    break;
                case "2":
                    final String range = formattedNumberFrom.concat(" - ").concat("< ").concat(formattedNumberTo);
                    ranges.put(l, unit != null ? range.concat(" ").concat(unit) : range);
                    break;
                case "3":
                    final String range1 = formattedNumberFrom.concat(" - ").concat(formattedNumberTo);
                    ranges.put(l, unit != null ? range1.concat(" ").concat(unit) : range1);
                    break;
                case "4":
                    final String range2 = "> ".concat(formattedNumberFrom.concat(" - ").concat("< ").concat(formattedNumberTo));
                    ranges.put(l, unit != null ? range2.concat(" ").concat(unit) : range2);
                    break;
                case "5":
                    final String range3 = "> ".concat(formattedNumberFrom.concat(" - ").concat(formattedNumberTo));
                    ranges.put(l, unit != null ? range3.concat(" ").concat(unit) : range3);
                    break;
                case "6":
                    final String range4 = "< ".concat(formattedNumberFrom);
                    ranges.put(l, unit != null ? range4.concat(" ").concat(unit) : range4);
                    break;
                case "7":
                    final String range5 = "<= ".concat(formattedNumberFrom);
                    ranges.put(l, unit != null ? range5.concat(" ").concat(unit) : range5);
                    break;
                case "8":
                    final String range6 = "> ".concat(formattedNumberFrom);
                    ranges.put(l, unit != null ? range6.concat(" ").concat(unit) : range6);
                    break;
                case "9":
                    final String range7 = ">= ".concat(formattedNumberFrom);
                    ranges.put(l, unit != null ? range7.concat(" ").concat(unit) : range7);
                    break;
                default:
                    throw new InvalidParameterException("Value " + dependencyCode + "for dependency code is invalid.");
            }
        }
        return ranges;
    }

    private Number convertInputNumber(final String number, final Locale locale) throws ParseException
    {
        // Null or empty input counts as zero and is formatted as "0" instead of failing. The range
        // methods therefore accept a missing upper bound for codes that use only the lower one.
        if (number == null || number.isEmpty())
        {
            return 0;
        }
        final NumberFormat numberFormat = NumberFormat.getInstance(locale);
        // NumberFormat.parse reads only as much leading text as it can use. "E+" is changed to "E"
        // so the exponent is read: 3.00E+1 becomes 3.00E1 and parses to 30. Only the first "E+" is
        // replaced. Text that cannot start a number throws ParseException.
        return numberFormat.parse(number.replaceFirst("E\\+", "E"));
    }

    @Required
    public void setIDocInputLocale(String iDocInputLocale)
    {
        // The whole string is taken as the language, so the locale has no country part.
        this.iDocInputLocale = new Locale(iDocInputLocale);
    }

    public void setLocaleForNumericCategories(Locale localeForNumericCategories)
    {
        this.localeForNumericCategories = localeForNumericCategories;
    }

    public void setMaxFractionDigits(int maxFractionDigits)
    {
        this.maxFractionDigits = maxFractionDigits;
    }


    /**
     * @return the localesForNumericCategoryValues
     */
    public List<Locale> getLocalesForNumericCategoryValues()
    {
        return localesForNumericCategoryValues;
    }

    /**
     * @param localesForNumericCategoryValues the localesForNumericCategoryValues to set
     */
    public void setLocalesForNumericCategoryValues(List<Locale> localesForNumericCategoryValues)
    {
        this.localesForNumericCategoryValues = localesForNumericCategoryValues;
    }
}
