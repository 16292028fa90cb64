/*
 * Stand-in for the data hub host's API, not the host: only what the extensions call.
 */
package com.hybris.datahub.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One canonical item: its type, its fields by name and an id that grows with every item created.
 */
public class CanonicalItem implements Cloneable
{
	private static final AtomicLong LAST_ID = new AtomicLong();

	private final String type;
	private final long id = LAST_ID.incrementAndGet();
	private Map<String, Object> fields = new LinkedHashMap<>();

	public CanonicalItem(final String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public long getId()
	{
		return id;
	}

	/**
	 * @return the type and the id, which together identify the item here
	 */
	public String getIntegrationKey()
	{
		return type + "#" + id;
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

	/**
	 * @return a copy of the same class with its own field map
	 */
	@Override
	public CanonicalItem clone() throws CloneNotSupportedException
	{
		final CanonicalItem copy = (CanonicalItem) super.clone();
		copy.fields = new LinkedHashMap<>(fields);
		return copy;
	}
}
