/*
 * Splits an item's "scheduleLines" text into one item per schedule line, but only for the target
 * type that isApplicable accepts. group reads the text and splits it on "/". For each part it
 * clones the item and fills requiredQuantity, scheduleLineNumber and requiredDate through
 * getScheduleLine, which parses a "quantity;date" entry. A single entry without "/" is written
 * onto the original item. A null or empty text returns the original item with its quantity copied
 * over and line number 0.
 */
package com.sap.retail.datahub.oaa.order.publication;

import com.hybris.datahub.grouping.TargetItemCreationContext;
import com.hybris.datahub.grouping.impl.ConfigurablePublicationGroupingHandler;
import com.hybris.datahub.model.CanonicalItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ScheduleLinePublicationHandler acts as a grouping handler, it receives the target item with all
 * of its schedule lines and generates one target item per schedule line.
 */
public class ScheduleLinePublicationHandler extends ConfigurablePublicationGroupingHandler
{
	private static final String SALESORDER_CREATEFROMDAT202$E1SALESORDER_CREATEFROMDAT2$E1BPSCHDL = "SALESORDER_CREATEFROMDAT202$E1SALESORDER_CREATEFROMDAT2$E1BPSCHDL";

	private static final Logger LOGGER = LoggerFactory.getLogger(ScheduleLinePublicationHandler.class);

	@Override
	public <T extends CanonicalItem> List<T> group(final T item, final TargetItemCreationContext context)
	{
		final String scheduleLines = (String) item.getField("scheduleLines");
		LOGGER.info(scheduleLines + " Schedule Lines Data which will be parsed");

		// one target item per schedule line; lines are separated by "/"
		final List<T> list = new ArrayList<T>();

		if (scheduleLines != null && !scheduleLines.isEmpty())
		{
			if (!scheduleLines.contains("/"))
			{
				list.add(getScheduleLine(item, scheduleLines, 0));
				return list;
			}

			int i = 0;
			// Example: "2;X/3;" gives two clones numbered 0 and 1, with quantities 2 and 3 and
			// dates X and empty.
			for (String scheduleLine : scheduleLines.split("/"))
			{
				// Each line gets its own clone so that the returned items do not share field
				// values.
				final T clone = clone(item);
				list.add(getScheduleLine(clone, scheduleLine, i));
				i++;
			}
		}
		else
		{
			item.setField("requiredQuantity", item.getField("quantity"));
			item.setField("scheduleLineNumber", String.valueOf(0));
			list.add(item);
		}
		return list;
	}

	protected <T extends CanonicalItem> T getScheduleLine(final T item, final String scheduleLine, final int i)
	{

		// An entry without ";" is returned unchanged, without a line number or quantity set here.
		if (!scheduleLine.contains(";"))
		{
			LOGGER.error(scheduleLine + " can not be parsed to schedule lines");
			return item;
		}
		// The limit of -1 keeps trailing empty fields; without it "5;" yields one element and
		// index 1 throws.
		final String[] scheduleLineArray = scheduleLine.split(";", -1);

		// Field 0 is the quantity, field 1 the date, empty when nothing follows ";"; further fields
		// are ignored.
		item.setField("requiredQuantity", scheduleLineArray[0]);
		item.setField("scheduleLineNumber", String.valueOf(i));
		item.setField("requiredDate", scheduleLineArray[1]);

		LOGGER.info("Schedule Line={} -> Required Quantity={}, RequiredDate={}", scheduleLine, scheduleLineArray[0],
				scheduleLineArray[1]);


		return item;
	}

	@Override
	public <T extends CanonicalItem> boolean isApplicable(final T item, final TargetItemCreationContext context)
	{
		final String targetItemType = context.getTargetItemTypeCode();
		// Any other target type code leaves this handler unused.
		return SALESORDER_CREATEFROMDAT202$E1SALESORDER_CREATEFROMDAT2$E1BPSCHDL.equals(targetItemType);
	}

	private <T extends CanonicalItem> T clone(final T item)
	{
		try
		{
			return (T) item.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			throw new RuntimeException("Failed to clone : " + item, e);
		}
	}
}
