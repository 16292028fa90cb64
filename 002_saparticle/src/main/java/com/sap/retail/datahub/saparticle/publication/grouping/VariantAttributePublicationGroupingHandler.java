/*
 * Splits one canonical variant-attributes item, which carries a categoryID and a collection of
 * attributeIDs, into one cloned item per attribute, published as TargetArticleVariantCategory. For
 * each attribute, group finds the latest valid CanonicalAttribute in the pool, checks its data
 * type, clones the incoming item with that attribute's ID and name, and then fills the clone's
 * supercategories and subcategories lists. Neighbouring attributes of the same category, ordered
 * by position number, become super- and subcategories, and the attribute's values become value
 * subcategories. Every category reference ends with the ":catalog:version" suffix from
 * getCatalogID, so the catalog and version setters must run before group.
 */
package com.sap.retail.datahub.saparticle.publication.grouping;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalAttributeNumRangeValue;
import com.sap.retail.datahub.saparticle.canonicalitems.CanonicalAttributeValues;
import com.sap.retail.datahub.saparticle.exception.InconsistentDataException;
import com.sap.retail.datahub.saparticle.tools.CanonicalAttributeCategoryRelationUtils;
import com.sap.retail.datahub.saparticle.tools.CanonicalAttributeUtils;
import com.sap.retail.datahub.saparticle.tools.NumericAttributeFormatConverter;
import com.sap.retail.datahub.saparticle.tools.PublicationGroupingUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * Uses the inherited canonicalItemService and getPool(); the injected helpers and catalog fields
 * are set once through the setters and afterwards only read.
 */
public class VariantAttributePublicationGroupingHandler extends BasePublicationGroupingHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VariantAttributePublicationGroupingHandler.class.getName());

	/**
	 * Returned by getTargetTypeCode for the base handler.
	 */
	private static final String TARGET_TYPE_CODE = "TargetArticleVariantCategory";

	private CanonicalAttributeUtils canonicalAttributeUtils;

	/**
	 * Together with the version this forms the suffix ":catalog:version"; if either is unset,
	 * string concatenation puts "null" into every category reference.
	 */
	private String classificationCatalog;
	private String classificationCatalogVersion;

	private CanonicalAttributeCategoryRelationUtils canAttrCatRelUtils;

	private NumericAttributeFormatConverter numericAttributeFormatConverter;

	/**
	 * Returns one clone per attribute ID in iteration order; the incoming item itself is never in
	 * the result. A single attribute that is missing, has a disallowed data type or fails with
	 * InconsistentDataException empties the whole result, even if earlier attributes already
	 * produced clones.
	 */
	public <T extends CanonicalItem> List<T> group(final T canonicalVariantAttributes, final TargetItemCreationContext context)
	{
		logGroupEntering(canonicalVariantAttributes, context);
		final DataHubPool pool = getPool();
		final List<T> result = new ArrayList<T>(3);

		// attributeIDs must not be null, or the loop below throws NullPointerException.
		final String categoryID = (String) canonicalVariantAttributes.getField("categoryID");
		final Collection<String> attributeIDs = (Collection<String>) canonicalVariantAttributes.getField("attributeIDs");

		LOGGER.debug("CanonicalAttributePublicationHandler.group() called for category {} with variant attributeIDs {}", categoryID,
				attributeIDs);

		for (final String attributeID : attributeIDs)
		{
			// Looks up CanonicalAttribute by its attributeID alone, taking the latest valid
			// version in the current pool.
			final Map<String, String> keyMap = new HashMap<String, String>(2);
			keyMap.put("attributeID", attributeID);

			final CanonicalItem canonicalAttribute = canonicalItemService
					.findLatestValidItem("CanonicalAttribute", keyMap, pool);

			// A missing attribute ends grouping for the item and marks its publication completed,
			// so it is not retried as pending.
			if (canonicalAttribute == null)
			{
				LOGGER.debug("Attributes {} of category {} cannot be found.", attributeID, categoryID);
				PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, canonicalVariantAttributes, canonicalItemService,
						context);
				logGroupExiting(Collections.emptyList(), canonicalVariantAttributes, context);
				return Collections.emptyList();
			}

			if (!canonicalAttributeUtils.checkDataTypeAllowed(canonicalAttribute))
			{
				LOGGER.warn("Data type of attribute {} is not supported and thus the Variant Category {} is not created.", attributeID,
						categoryID);
				PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, canonicalVariantAttributes, canonicalItemService,
						context);
				logGroupExiting(Collections.emptyList(), canonicalVariantAttributes, context);
				return Collections.emptyList();
			}

			// Each pass clones the original input, not the previous clone, so clones do not share
			// the attributeID or attributeName set here.
			final T newCanonicalVariantAttributes = cloneVariantAttributes(canonicalVariantAttributes, attributeID, canonicalAttribute);

			try
			{
				// Takes the relations from the original item, while super-, sub- and value
				// categories are written into the clone.
				addCategoryDependencies(canonicalVariantAttributes, newCanonicalVariantAttributes, context);
			}
			catch (final InconsistentDataException e)
			{
				// Unlike the two checks above, this path does not set the publication status to
				// completed; it only logs and returns an empty list.
				LOGGER.error("Error creating Variant Category {}: {}", categoryID, e.getMessage());
				logGroupExiting(Collections.emptyList(), canonicalVariantAttributes, context);
				return Collections.emptyList();
			}

			result.add(newCanonicalVariantAttributes);
		}

		return prepareResult(canonicalVariantAttributes, context, result, categoryID);
	}

	/**
	 * Every loop pass in group either adds a clone or returns, so result is empty only when
	 * attributeIDs itself was empty; that case is then marked completed like the other skip paths.
	 */
	private <T extends CanonicalItem> List<T> prepareResult(final T canonicalVariantAttributes,
			final TargetItemCreationContext context, final List<T> result, final String categoryID)
	{
		if (result.isEmpty())
		{
			LOGGER.debug("No attributes are relevant for Variant Category {}.", categoryID);
			PublicationGroupingUtils.setPublicationStatusCompleted(LOGGER, canonicalVariantAttributes, canonicalItemService,
					context);
			logGroupExiting(Collections.emptyList(), canonicalVariantAttributes, context);
			return Collections.emptyList();
		}
		else
		{
			logGroupExiting(result, canonicalVariantAttributes, context);
		}
		return result;
	}

	/**
	 * Only attributeID and attributeName are overwritten; every other field, such as categoryID,
	 * keeps the value of the source item. CloneNotSupportedException is rethrown unchecked and is
	 * not caught by group.
	 */
	private <T extends CanonicalItem> T cloneVariantAttributes(final T canonicalVariantAttributesByProfile, final String attributeID,
			final CanonicalItem canonicalAttribute)
	{
		T canonicalVariantAttribute = null;
		try
		{
			canonicalVariantAttribute = (T) canonicalVariantAttributesByProfile.clone();
			canonicalVariantAttribute.setField("attributeID", attributeID);
			canonicalVariantAttribute.setField("attributeName", canonicalAttribute.getField("attributeName"));
		}
		catch (final CloneNotSupportedException e)
		{
			throw new UnsupportedOperationException(e);
		}

		return canonicalVariantAttribute;
	}

	/**
	 * Order matters: the lists must be initialized before the assign methods fetch them with
	 * getField and append to them.
	 */
	protected void addCategoryDependencies(final CanonicalItem canonicalVariantAttributes,
			final CanonicalItem newCanonicalVariantAttributes, final TargetItemCreationContext context)
			throws InconsistentDataException
	{
		final String attributeID = (String) newCanonicalVariantAttributes.getField("attributeID");
		final String categoryID = (String) newCanonicalVariantAttributes.getField("categoryID");

		initializeCanonicalAttributeProperties(newCanonicalVariantAttributes);

		// Relations are fetched again for each attribute, and the list is sorted in place below.
		final List<CanonicalItem> relations = canAttrCatRelUtils.findVariantRelevantAttributes(canonicalVariantAttributes);

		if (!relations.isEmpty())
		{
			assignSuperAndSubVariantCategories(newCanonicalVariantAttributes, categoryID, attributeID, relations);
		}

		assignVariantValueCategories(newCanonicalVariantAttributes, categoryID, attributeID);
	}

	/**
	 * If the attribute is not among the relations, position is -1 and neither a super- nor a
	 * subcategory is added.
	 */
	protected void assignSuperAndSubVariantCategories(final CanonicalItem canonicalVariantAttribute, final String categoryID,
			final String attributeID, final List<CanonicalItem> relations)
	{
		sortCanonicalAttributeCategoryRelationsByPositionNumber(relations);
		final int position = getPositionOfCurrentAttribute(attributeID, relations);

		assignSuperCategoryToAttribute(canonicalVariantAttribute, categoryID, attributeID, relations, position);
		assignSubCategoryToAttribute(canonicalVariantAttribute, categoryID, attributeID, relations, position);

	}

	private void assignSubCategoryToAttribute(final CanonicalItem canonicalVariantAttribute, final String categoryID,
			final String attributeID, final List<CanonicalItem> relations, final int position)
	{
		// The last relation in the sorted order, and an attribute without relation, has no
		// subcategory. A neighbour whose data type is not allowed is logged and left out, without
		// failing the item.
		if (position >= 0 && position < relations.size() - 1)
		{
			// Example: relations sorted as A(10), B(20), C(30), current attribute B at index 1:
			// the child is C and "cat_C:cat:ver" is appended. The prefix uses the current
			// categoryID, not the child's categoryID field.
			final CanonicalItem child = relations.get(position + 1);
			if (canonicalAttributeUtils.checkDataTypeAllowed((String) child.getField("attributeID")))
			{
				LOGGER.debug("VariantCategory {}_{} has subcategory {}_{}", categoryID, attributeID, child.getField("categoryID"),
						child.getField("attributeID"));
				final List<String> subCategories = (List<String>) canonicalVariantAttribute.getField("subcategories");
				subCategories.add(categoryID + '_' + child.getField("attributeID") + getCatalogID());
			}
			else
			{
				LOGGER.warn(
						"Cannot create sub category relationship between {}_{} and {}_{}, because {}_{} uses a datatype which is not supported.",
						categoryID, attributeID, categoryID, child.getField("attributeID"), categoryID, child.getField("attributeID"));
			}
		}
		else
		{
			LOGGER.debug("VariantCategory {}_{} has no subcategory", categoryID, attributeID);
		}
	}

	private void assignSuperCategoryToAttribute(final CanonicalItem canonicalVariantAttribute, final String categoryID,
			final String attributeID, final List<CanonicalItem> relations, final int position)
	{
		// Index 0, the lowest position number, has no supercategory; index -1 also lands here.
		if (position > 0)
		{
			// With A, B, C sorted and the current attribute B, the parent is A and "cat_A" plus
			// the catalog suffix is appended.
			final CanonicalItem parent = relations.get(position - 1);
			if (canonicalAttributeUtils.checkDataTypeAllowed((String) parent.getField("attributeID")))
			{
				LOGGER.debug("VariantCategory {}_{} has supercategory {}_{}", categoryID, attributeID, parent.getField("categoryID"),
						parent.getField("attributeID"));
				final List<String> superCategories = (List<String>) canonicalVariantAttribute.getField("supercategories");
				superCategories.add(categoryID + '_' + parent.getField("attributeID") + getCatalogID());
			}
			else
			{
				LOGGER.warn(
						"Cannot create super category relationship between {}_{} and {}_{}, because {}_{} uses a datatype which is not supported.",
						categoryID, attributeID, categoryID, parent.getField("attributeID"), categoryID, parent.getField("attributeID"));
			}
		}
		else
		{
			LOGGER.debug("VariantCategory {}_{} has no supercategory", categoryID, attributeID);
		}

	}

	/**
	 * Linear search over the already sorted list; returns the index of the first relation whose
	 * attributeID matches, or -1 when none does.
	 */
	private int getPositionOfCurrentAttribute(final String attributeID, final List<CanonicalItem> relations)
	{
		int position = 0;
		for (final CanonicalItem r : relations)
		{
			if (attributeID.equals(r.getField("attributeID")))
			{
				return position;
			}
			position++;
		}
		return -1;
	}

	/**
	 * If the values item is missing or its data type is unsupported, the method only logs, and the
	 * subcategories list keeps whatever the relation step added.
	 */
	protected void assignVariantValueCategories(final CanonicalItem canonicalVariantAttributes, final String categoryID,
			final String attributeID)
	{
		final CanonicalAttributeValues canonicalAttributeValues = CanonicalAttributeValues.findLatestValidItem(canonicalItemService,
				getPool(), attributeID);

		if (canonicalAttributeValues == null)
		{
			LOGGER.warn(
					"Cannot find CanonicalAttributeValues with attributeID {}. Please replicate missing characteristic (CHRMAS) from ERP with transaction WGSE or BD91.",
					attributeID);
			return;
		}

		final Set<String> variantValueKeys;
		// Checks run in the order character, numeric, numeric range; the first match picks how
		// keys are built.
		if (canonicalAttributeValues.isDatatypeCharacter())
		{
			variantValueKeys = getKeysForDatatypeCharacter(canonicalAttributeValues);
		}
		else if (canonicalAttributeValues.isDatatypeNumeric())
		{
			variantValueKeys = getKeysForDatatypeNumeric(canonicalAttributeValues);
		}
		else if (canonicalAttributeValues.isDatatypeNumericRange())
		{
			variantValueKeys = getKeysForDatatypeNumericRange(canonicalAttributeValues, categoryID);
		}
		else
		{
			LOGGER.warn("Datatype {} of attribute not supported. VariantValueCategories not created.",
					canonicalAttributeValues.getDatatype(), attributeID);
			return;
		}

		// Only the character branch can pass a null set on; the numeric branches always return a
		// new HashSet, possibly empty when every conversion failed.
		if (variantValueKeys == null || variantValueKeys.isEmpty())
		{
			LOGGER.warn("VariantCategory {}_{} has no VariantValueCategories assigned", categoryID, attributeID);
		}
		else
		{
			assignVariantValueCategoryKeysToAttributeSubCategory(canonicalVariantAttributes, categoryID, attributeID, variantValueKeys);
		}
	}

	private void assignVariantValueCategoryKeysToAttributeSubCategory(final CanonicalItem canonicalVariantAttribute,
			final String categoryID, final String attributeID, final Set<String> variantValueKeys)
	{

		final List<String> subCategories = (List<String>) canonicalVariantAttribute.getField("subcategories");

		for (final String variantValueKey : variantValueKeys)
		{
			LOGGER.debug("VariantCategory {}_{} has VariantValueCategory {}_{}_{}", categoryID, attributeID, categoryID, attributeID,
					variantValueKey);
			// Example: category CAT, attribute COLOR, key RED gives "CAT_COLOR_RED" followed by
			// ":catalog:version".
			subCategories.add(categoryID + '_' + attributeID + '_' + variantValueKey + getCatalogID());
		}
	}

	/**
	 * Each "from" value is converted on its own; a value that fails to parse is logged and
	 * skipped, and values that convert to the same ID collapse into one key in the set.
	 */
	private Set<String> getKeysForDatatypeNumeric(final CanonicalAttributeValues canonicalAttributeValues)
	{
		final Set<String> keys = new HashSet<String>();

		final Set<String> numValueIDsFrom = canonicalAttributeValues.getAttributeNumValueIDsFrom();
		for (final String numValueIDFrom : numValueIDsFrom)
		{
			try
			{
				keys.add(numericAttributeFormatConverter.convertNonLocalizedNumberForVariantValueID(numValueIDFrom));
			}
			catch (final ParseException e)
			{
				LOGGER.error("Variant Value Category key cannot be created. Error while converting numeric value {} for attribute {}: {}",
						numValueIDFrom, canonicalAttributeValues.getAttributeID(), e.getLocalizedMessage());
			}
		}
		return keys;
	}

	/**
	 * The value IDs are used unchanged as keys.
	 */
	private Set<String> getKeysForDatatypeCharacter(final CanonicalAttributeValues canonicalAttributeValues)
	{
		return canonicalAttributeValues.getAttributeValueIDs();
	}

	/**
	 * Each range value ID needs its own CanonicalAttributeNumRangeValue item; one that is missing
	 * or fails conversion is logged and skipped, so the category may end up with fewer value
	 * categories than range IDs.
	 */
	private Set<String> getKeysForDatatypeNumericRange(final CanonicalAttributeValues canonicalAttributeValues, final String categoryID)
	{
		final Set<String> keys = new HashSet<String>();
		final String attributeID = canonicalAttributeValues.getAttributeID();

		final Set<String> numRangeValueIDs = canonicalAttributeValues.getAttributeNumRangeValueIDs();
		for (final String rangeValueID : numRangeValueIDs)
		{
			final CanonicalAttributeNumRangeValue canonicalAttributeNumRangeValue = CanonicalAttributeNumRangeValue
					.findLatestValidItem(canonicalItemService, getPool(), attributeID, rangeValueID);

			if (canonicalAttributeNumRangeValue == null)
			{
				LOGGER.error(
						"Cannot find CanonicalAttributeNumRangeValue with attributeID {} and attributeValueID {}. Variant Value Category key cannot be created. Variant Category {} incomplete",
						attributeID, rangeValueID, categoryID);
				continue;
			}

			final String fromValue = canonicalAttributeNumRangeValue.getFromValue();
			final String toValue = canonicalAttributeNumRangeValue.getToValue();
			final String dependencyCode = canonicalAttributeNumRangeValue.getDependencyCode();

			String key;
			try
			{
				// The key is built from the lower bound, the upper bound and the dependency code
				// together; its format is decided by the converter.
				key = numericAttributeFormatConverter.convertNumberRangeForVariantValueID(fromValue, toValue, dependencyCode);
				keys.add(key);
			}
			catch (final ParseException e)
			{
				LOGGER.error("Variant Value Category key cannot be created. Error while converting numeric range value {} for attribute {}: {}",
						rangeValueID, attributeID, e.getLocalizedMessage());
			}
		}
		return keys;
	}

	/**
	 * Each list starts with one empty-string element, so neither list is ever empty. For example,
	 * a first attribute with no relations and one value V ends with subcategories ["",
	 * "cat_attr_V:cat:ver"].
	 */
	protected void initializeCanonicalAttributeProperties(final CanonicalItem attribute)
	{
		final List<String> subCategories = new ArrayList<String>();
		final List<String> superCategories = new ArrayList<String>();
		subCategories.add("");
		superCategories.add("");
		attribute.setField("subcategories", subCategories);
		attribute.setField("supercategories", superCategories);

	}

	/**
	 * positionNumber is parsed as an integer, so "9" sorts before "10". A missing or non-numeric
	 * value throws NumberFormatException, which nothing here catches. Collections.sort is stable,
	 * so equal positions keep their fetched order.
	 */
	protected void sortCanonicalAttributeCategoryRelationsByPositionNumber(final List<CanonicalItem> relations)
	{
		Collections.sort(relations, (o1, o2) -> Integer.valueOf((String) o1.getField("positionNumber"))
				.compareTo(Integer.valueOf((String) o2.getField("positionNumber"))));
	}

	@Required
	protected String getCatalogID()
	{
		// With catalog "X" and version "Y", this returns ":X:Y", appended to every category
		// reference built here.
		return ":" + classificationCatalog + ":" + classificationCatalogVersion;
	}

	@Override
	protected String getTargetTypeCode()
	{
		return TARGET_TYPE_CODE;
	}

	@Override
	protected Logger getLogger()
	{
		return LOGGER;
	}

	@Required
	public void setClassificationCatalog(final String classificationCatalog)
	{
		this.classificationCatalog = classificationCatalog;
	}

	@Required
	public void setClassificationCatalogVersion(final String classificationCatalogVersion)
	{
		this.classificationCatalogVersion = classificationCatalogVersion;
	}

	/**
	 * The data-type checks in group and in the super- and subcategory steps all go through this
	 * helper.
	 */
	@Required
	public void setCanonicalAttributeUtils(final CanonicalAttributeUtils canonicalAttributeUtils)
	{
		this.canonicalAttributeUtils = canonicalAttributeUtils;
	}

	@Required
	public void setCanAttrCatRelUtils(final CanonicalAttributeCategoryRelationUtils canAttrCatRelUtils)
	{
		this.canAttrCatRelUtils = canAttrCatRelUtils;
	}

	@Required
	public void setNumericAttributeFormatConverter(final NumericAttributeFormatConverter numericAttributeFormatConverter)
	{
		this.numericAttributeFormatConverter = numericAttributeFormatConverter;
	}
}
