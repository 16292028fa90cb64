/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One raw item of a feed: its type and its fields by name.
 */
public class RawItem
{
	private final String type;
	private final Map<String, Object> fields = new LinkedHashMap<>();

	public RawItem(final String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public Object getField(final String name)
	{
		return fields.get(name);
	}

	public void setField(final String name, final Object value)
	{
		fields.put(name, value);
	}

	public Map<String, Object> getFields()
	{
		return fields;
	}
}
