/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.model;

/**
 * Base of the target item classes.
 */
public class TargetItem
{
}
