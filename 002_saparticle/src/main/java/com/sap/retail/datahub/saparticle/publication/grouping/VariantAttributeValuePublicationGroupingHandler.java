package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalAttributeNumRangeValue;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalAttributeNumValue;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalAttributeValue;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalAttributeValues;
import com.sap.retail.datahub.saparticle.tools.CanonicalAttributeUtils;
import com.sap.retail.datahub.saparticle.tools.NumericAttributeFormatConverter;
import com.sap.retail.datahub.saparticle.tools.PublicationGroupingUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For each variant characteristic of an article create the value categories
 */
public class VariantAttributeValuePublicationGroupingHandler extends BasePublicationGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VariantAttributeValuePublicationGroupingHandler.class
			.getName());

	private final String targetTypeCode;
	/**
	 * Only the numeric and numeric-range paths use this converter, so it has to be set before such
	 * attributes are grouped.
	 */
	private NumericAttributeFormatConverter numericAttributeFormatConverter;

	/**
	 * A null target type is stored as an empty string, so getTargetTypeCode never returns null.
	 */
	public VariantAttributeValuePublicationGroupingHandler(final String targetType)
	{
		this.targetTypeCode = targetType != null ? targetType : "";
	}

	/**
	 * Method creates for a CanonicalVariantAttributes object all value categories, the creation depends on the data
	 * type of the attribute, we support attributes with character, numeric and numeric-range datatypes
	 */
	public <T extends CanonicalItem> List<T> group(final T canonicalVariantAttributes, final TargetItemCreationContext context)
	{
		logGroupEntering(canonicalVariantAttributes, context);
		final DataHubPool pool = getPool();
		final List<T> result = new ArrayList<>(); // returned list of created value categories

		final String categoryID = (String) canonicalVariantAttributes.getField("categoryID"); // for logging
		// An empty collection skips the loop, and group then returns an empty list with the
		// publication status set to completed.
		final Collection<String> attributeIDs = (Collection<String>) canonicalVariantAttributes.getField("attributeIDs");
		LOGGER.debug("AttributeValuePublicationGroupingHandler.group() called for category {} with variant attributeIDs {}",
				categoryID, attributeIDs);

		// loop over the characteristic IDs in the 'variant characteristic' field
		for (final String attributeID : attributeIDs)
		{
			// use characteristic ID to retrieve the attribute values or number ranges
			// key includes attributeID only
			final CanonicalAttributeValues canonicalAttributeValues = CanonicalAttributeValues.findLatestValidItem(
					canonicalItemService, pool, attributeID);
			// A single attribute without a values record ends the whole call with an empty list.
			// Items already built for earlier attributes are dropped.
			if (canonicalAttributeValues == null)
			{
				LOGGER.warn(
						"Cannot find CanonicalAttributeValues with attributeID {}. Please replicate missing characteristic (CHRMAS) from ERP with transaction WGSE or BD91.",
						attributeID);

				// if the target item publication status isn't set to 'COMPLETED', do it here
				prepareReturnOfEmptyList(canonicalVariantAttributes, context);
				return Collections.emptyList();
			}
			if (canonicalAttributeValues.isDatatypeCharacter())
			{
				result.addAll(createCanonicalItemsForDatatypeCharacter(canonicalVariantAttributes, canonicalAttributeValues));
			}
			else if (canonicalAttributeValues.isDatatypeNumeric())
			{
				result.addAll(createCanonicalItemsForDatatypeNum(canonicalVariantAttributes, canonicalAttributeValues));
			}
			else if (canonicalAttributeValues.isDatatypeNumericRange())
			{
				result.addAll(createCanonicalItemsForDatatypeNumericRange(canonicalVariantAttributes, canonicalAttributeValues));
			}
			else
			{
				// An unsupported datatype aborts the whole call, just like a missing values
				// record. Attributes handled earlier produce nothing.
				LOGGER.warn(
						"Data type of attribute {} of category {} is not supported and thus the Variant Value Categories are not created.",
						attributeID, categoryID);

				// if the target item publication status isn't set to 'COMPLETED', do it here
				prepareReturnOfEmptyList(canonicalVariantAttributes, context);
				return Collections.emptyList();
			}
		}
		// This also covers every attribute yielding no values, for example null value ID sets or
		// failed lookups. Every empty return goes through prepareReturnOfEmptyList.
		if (result.isEmpty())
		{
			// if the target item publication status isn't set to 'COMPLETED', do it here
			prepareReturnOfEmptyList(canonicalVariantAttributes, context);
			return Collections.emptyList();
		}

		// Only the non-empty path logs the exit here. The empty paths log it inside
		// prepareReturnOfEmptyList.
		logGroupExiting(result, canonicalVariantAttributes, context);
		return result;
	}

	/**
	 * Set the target item publication status to completed and log the empty result
	 */
	private <T extends CanonicalItem> void prepareReturnOfEmptyList(final T canonicalVariantAttributes,
			final TargetItemCreationContext context)
	{
		// The status is set before the exit is logged, so the log follows the status change.
		PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, canonicalVariantAttributes, canonicalItemService,
				context);
		logGroupExiting(Collections.emptyList(), canonicalVariantAttributes, context);
	}


	/**
	 * Method creates for a CanonicalAttributeValues object all value categories of datatype CHAR
	 */
	@SuppressWarnings("unchecked")
	private <T extends CanonicalItem> List<T> createCanonicalItemsForDatatypeCharacter(final T canonicalVariantAttributes,
			final CanonicalAttributeValues canonicalAttributeValues)
	{
		final List<T> itemList = new ArrayList<>();
		final Set<String> attributeValueIDs = canonicalAttributeValues.getAttributeValueIDs();
		final String attributeID = canonicalAttributeValues.getAttributeID();

		// A null set only makes this attribute contribute nothing. Unlike a missing values record,
		// it does not abort the other attributes.
		if (attributeValueIDs == null)
		{
			LOGGER.error(
					"CanonicalAttributeValues with attributeID {} has no AttributeValueIDs assigned and thus no Variant Value Categories are created.",
					attributeID);
			return itemList;
		}

		for (final String attributeValueID : attributeValueIDs)
		{
			// get the canonical attribute value with two keys and retrieve the translated names
			final CanonicalAttributeValue canonicalAttributeValue = CanonicalAttributeValue.findLatestValidItem(
					canonicalItemService, getPool(), attributeID, attributeValueID);

			// A missing value is skipped, and the category is published with the remaining values.
			if (canonicalAttributeValue == null)
			{
				LOGGER.error(
						"Cannot find CanonicalAttributeValue with attributeID {} and attributeValueID {}. Variant Value Category is not created. Variant Category is incomplete",
						attributeID, attributeValueID);
				continue;
			}
			final Map<Locale, String> translatedNames = canonicalAttributeValue.getAttributeValueName();
			final String sequence = canonicalAttributeValue.getSequence();

			// Character values keep their stored value ID as attributeValueID and use the stored
			// names unchanged.
			final T newCanonicalItem = cloneCanonicalVariantAttributes(canonicalVariantAttributes, attributeID, attributeValueID,
					translatedNames, sequence);

			itemList.add(newCanonicalItem);
		}

		return itemList;
	}

	/**
	 * Method creates for a CanonicalAttributeValues object all value categories of datatype NUMC with a value range
	 */
	@SuppressWarnings("unchecked")
	private <T extends CanonicalItem> List<T> createCanonicalItemsForDatatypeNumericRange(final T canonicalVariantAttributes,
			final CanonicalAttributeValues canonicalAttributeValues)
	{

		final List<T> itemList = new ArrayList<>();
		final Set<String> rangeValueIDs = canonicalAttributeValues.getAttributeNumRangeValueIDs();
		final String attributeID = canonicalAttributeValues.getAttributeID();

		if (rangeValueIDs == null)
		{
			LOGGER
					.error(
							"CanonicalAttributeValues with attributeID {} has no AttributeNumRangeValueIDs assigned and thus no Variant Value Categories are created.",
							attributeID);
			return itemList;
		}

		for (final String rangeValueID : rangeValueIDs)
		{
			final CanonicalAttributeNumRangeValue canonicalAttributeNumRangeValue = CanonicalAttributeNumRangeValue
					.findLatestValidItem(canonicalItemService, getPool(), attributeID, rangeValueID);

			if (canonicalAttributeNumRangeValue == null)
			{
				LOGGER
						.error(
								"Cannot find CanonicalAttributeNumRangeValue with attributeID {} and attributeValueID {}. Variant Value Category is not created. Variant Category {} incomplete",
								attributeID, rangeValueID, attributeID);
				continue;
			}

			try
			{
				final String fromValue = canonicalAttributeNumRangeValue.getFromValue(); // plain value, non-localized!
				final String toValue = canonicalAttributeNumRangeValue.getToValue(); // plain value, non-localized!
				final String dependencyCode = canonicalAttributeNumRangeValue.getDependencyCode(); // plain value, non-localized!
				final String sequence = canonicalAttributeNumRangeValue.getSequence();
				final String unit = canonicalAttributeValues.getUnit(); // plain value, non-localized!

				// form the variant value ID from the fromValue, toValue and dependency code
				final String variantValueID = numericAttributeFormatConverter.convertNumberRangeForVariantValueID(fromValue,
						toValue, dependencyCode);

				// translate the number range per locale for the later publication step
				final Map<Locale, String> convertedNumberRanges = numericAttributeFormatConverter.convertAndTranslateNumberRange(
						fromValue, toValue, dependencyCode, unit);

				// clone the canonical item and set the changed fields
				final T newCanonicalItem = cloneCanonicalVariantAttributes(canonicalVariantAttributes, attributeID, variantValueID,
						convertedNumberRanges, sequence);

				itemList.add(newCanonicalItem);
			}
			catch (final ParseException e)
			{
				final String msg = "Error while converting numeric value {} for attribute {}: {}";
				LOGGER.error(msg, rangeValueID, canonicalAttributeValues.getAttributeID(), e.getLocalizedMessage());
			}
		}

		return itemList;
	}


	/**
	 * Method creates for a CanonicalAttributeValues object all value categories of datatype NUMC
	 */
	@SuppressWarnings("unchecked")
	private <T extends CanonicalItem> List<T> createCanonicalItemsForDatatypeNum(final T canonicalVariantAttributes,
			final CanonicalAttributeValues canonicalAttributeValues)
	{
		final List<T> itemList = new ArrayList<>();
		final Set<String> numValueIDsFrom = canonicalAttributeValues.getAttributeNumValueIDsFrom();
		final String attributeID = canonicalAttributeValues.getAttributeID();

		if (numValueIDsFrom == null)
		{
			LOGGER
					.error(
							"CanonicalAttributeValues with attributeID {} has no AttributeNumValueIDsFrom assigned and thus no Variant Value Categories are created.",
							attributeID);
			return itemList;
		}

		for (final String numValueIDFrom : numValueIDsFrom)
		{
			// get the canonical attribute value with two keys and retrieve the value
			final CanonicalAttributeNumValue canonicalAttributeNumValue = CanonicalAttributeNumValue.findLatestValidItem(
					canonicalItemService, getPool(), attributeID, numValueIDFrom);

			if (canonicalAttributeNumValue == null)
			{
				LOGGER
						.error(
								"Cannot find CanonicalAttributeNumValue with attributeID {} and attributeValueID {}. Variant Value Category is not created. Variant Category {} incomplete",
								attributeID, numValueIDFrom, attributeID);
				continue;
			}

			try
			{
				// form the variant value ID from the numValueIDFrom
				final String variantValueID = numericAttributeFormatConverter.convertNonLocalizedNumberForVariantValueID(numValueIDFrom);
				final String sequence = canonicalAttributeNumValue.getSequence();
				final String unit = canonicalAttributeValues.getUnit();

				// Each locale gets the formatted number together with the attribute's unit.
				final Map<Locale, String> convertedNumbers = numericAttributeFormatConverter.convertAndTranslateNonLocalizedNumber(
						numValueIDFrom, unit);

				// clone the canonical item and set the new fields
				final T newCanonicalItem = cloneCanonicalVariantAttributes(canonicalVariantAttributes, attributeID, variantValueID,
						convertedNumbers, sequence);

				itemList.add(newCanonicalItem);
			}
			catch (final ParseException e)
			{
				// Only this value is dropped and the remaining values are still processed.
				final String msg = "Error while converting numeric value {} for attribute {}: {}";
				LOGGER.error(msg, numValueIDFrom, canonicalAttributeValues.getAttributeID(), e.getLocalizedMessage());
			}
		}

		return itemList;
	}

	/**
	 * Clone the original canonicalVariantAttributes object and set the field values for the value category.
	 */
	private <T extends CanonicalItem> T cloneCanonicalVariantAttributes(final T canonicalVariantAttributes,
			final String attributeID, final String variantValueID, final Map<Locale, String> translatedVariantValueNames,
			final String sequence)
	{
		T newCanonicalItem;

		try
		{
			// Each value category is a clone of the incoming item, so all its other fields are
			// carried over. Only the four fields below differ per value.
			newCanonicalItem = (T) canonicalVariantAttributes.clone();
			newCanonicalItem.setField("attributeID", attributeID);
			newCanonicalItem.setField("attributeValueID", variantValueID);
			newCanonicalItem.setField("attributeValueName", translatedVariantValueNames);
			newCanonicalItem.setField("sequence", sequence);
		}
		catch (final CloneNotSupportedException e)
		{
			// A failed clone becomes unchecked and aborts the whole group call.
			throw new UnsupportedOperationException(e);
		}

		return newCanonicalItem;
	}

	/**
	 * @return the type code for the target item's type.
	 */
	@Override
	protected String getTargetTypeCode()
	{
		return this.targetTypeCode;
	}

	/**
	 * @return the logger object.
	 */
	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

	/**
	 * No longer used, see setNumericAttributeFormatConverter
	 */
	@Deprecated
	public void setCanonicalAttributeUtils(final CanonicalAttributeUtils canonicalAttributeUtils)
	{
		// nop
	}

	/**
	 * @param numericAttributeFormatConverter
	 *           the NumericAttributeFormatConverter object
	 */
	public void setNumericAttributeFormatConverter(final NumericAttributeFormatConverter numericAttributeFormatConverter)
	{
		this.numericAttributeFormatConverter = numericAttributeFormatConverter;
	}


}
