/*
 * Publishes a sales order item for a target item type and checks how the schedule line handler
 * splits it. Lines in scheduleLines are separated by /, and each line is quantity;date. Each line
 * becomes one item with requiredQuantity, requiredDate and a zero-based scheduleLineNumber. With
 * several lines the results are copies, and the source item keeps no requiredQuantity. With one
 * line or none, the item itself is returned and changed.
 */
package com.sap.retail.datahub.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.hybris.datahub.model.CanonicalItem;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The schedule line publication grouping handler of 001_order.
 */
class ScheduleLinePublicationTest extends HostTest
{
	/**
	 * Target type of the schedule line segment; the test at the end uses its prefix alone to show
	 * that other types pass through unsplit.
	 */
	private static final String SCHEDULE_LINES = "SALESORDER_CREATEFROMDAT202$E1SALESORDER_CREATEFROMDAT2$E1BPSCHDL";

	@Test
	void oneItemPerScheduleLine()
	{
		final CanonicalItem order = item("CanonicalSalesOrderItem", "quantity", "5", "scheduleLines", "2;20270104/3;20270111");

		final List<CanonicalItem> lines = host.publish(SCHEDULE_LINES, order);

		assertEquals(2, lines.size());
		assertNotSame(order, lines.get(0));
		assertEquals(List.of("2", "0", "20270104"), List.of(lines.get(0).getField("requiredQuantity"),
				lines.get(0).getField("scheduleLineNumber"), lines.get(0).getField("requiredDate")));
		assertEquals(List.of("3", "1", "20270111"), List.of(lines.get(1).getField("requiredQuantity"),
				lines.get(1).getField("scheduleLineNumber"), lines.get(1).getField("requiredDate")));
		// The line fields go only to the copies, so the source item still has no requiredQuantity.
		assertNull(order.getField("requiredQuantity"));
	}

	@Test
	void singleLineIsSetOnTheItemItself()
	{
		final CanonicalItem order = item("CanonicalSalesOrderItem", "quantity", "5", "scheduleLines", "5;20270104");

		final List<CanonicalItem> lines = host.publish(SCHEDULE_LINES, order);

		assertSame(order, lines.get(0));
		assertEquals("20270104", order.getField("requiredDate"));
	}

	@Test
	void withoutScheduleLinesTheWholeQuantityIsLineZero()
	{
		final CanonicalItem order = item("CanonicalSalesOrderItem", "quantity", "5");

		final List<CanonicalItem> lines = host.publish(SCHEDULE_LINES, order);

		assertEquals(List.of(order), lines);
		// Without scheduleLines the whole quantity 5 becomes requiredQuantity on line number 0.
		assertEquals("5", order.getField("requiredQuantity"));
		assertEquals("0", order.getField("scheduleLineNumber"));
	}

	@Test
	void lineWithoutSeparatorIsLeftUnset()
	{
		// The second line, 3, has no ; separator, so its item is still published but
		// requiredQuantity stays null.
		final List<CanonicalItem> lines = host.publish(SCHEDULE_LINES,
				item("CanonicalSalesOrderItem", "quantity", "5", "scheduleLines", "2;20270104/3"));

		assertEquals("2", lines.get(0).getField("requiredQuantity"));
		assertNull(lines.get(1).getField("requiredQuantity"));
	}

	@Test
	void lineWithoutDateHasAnEmptyRequiredDate()
	{
		final List<CanonicalItem> lines = host.publish(SCHEDULE_LINES,
				item("CanonicalSalesOrderItem", "quantity", "5", "scheduleLines", "2;20270104/3;"));

		// A trailing ; gives quantity 3 with an empty date, not null.
		assertEquals(List.of("3", "1", ""), List.of(lines.get(1).getField("requiredQuantity"),
				lines.get(1).getField("scheduleLineNumber"), lines.get(1).getField("requiredDate")));
	}

	@Test
	void otherTargetTypesAreNotSplit()
	{
		final CanonicalItem order = item("CanonicalSalesOrderItem", "quantity", "5", "scheduleLines", "2;20270104/3;20270111");

		assertEquals(List.of(order), host.publish("SALESORDER_CREATEFROMDAT202", order));
		assertNull(order.getField("requiredQuantity"));
	}
}
