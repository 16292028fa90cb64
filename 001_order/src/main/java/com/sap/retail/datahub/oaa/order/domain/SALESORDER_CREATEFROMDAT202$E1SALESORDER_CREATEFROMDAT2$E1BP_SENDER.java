/*
 * Empty subclass of TargetItem that adds no fields or behaviour.
 */
package com.sap.retail.datahub.oaa.order.domain;

import com.hybris.datahub.model.TargetItem;

@SuppressWarnings("PMD")
public class SALESORDER_CREATEFROMDAT202$E1SALESORDER_CREATEFROMDAT2$E1BP_SENDER extends TargetItem
{
}
