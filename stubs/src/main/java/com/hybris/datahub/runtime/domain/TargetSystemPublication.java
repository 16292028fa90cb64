/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.runtime.domain;

/**
 * One publication of canonical items to a target system.
 */
public class TargetSystemPublication
{
}
