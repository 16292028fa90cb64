/*
 * Holds an immutable pairing of a sales organization and distribution channel with a catalog
 * version and tax country. Equality and hashing are both derived from one string form, so equal
 * instances always hash alike.
 */
package com.sap.retail.datahub.saparticle.tools.data;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SalesAreaCatalogMapping {

	/**
	 * All four fields are set once by the constructor, which accepts null values; toString renders
	 * a null field as the text null.
	 */
	private final String salesOrganization;
	private final String distributionChannel;
	private final String catalogVersion;
	private final String taxCountry;

	public SalesAreaCatalogMapping(final String salesOrganization, final String distributionChannel,
			final String catalogVersion, final String taxCountry) {
		this.salesOrganization = salesOrganization;
		this.distributionChannel = distributionChannel;
		this.catalogVersion = catalogVersion;
		this.taxCountry = taxCountry;
	}

	public String getSalesOrganization() {
		return salesOrganization;
	}

	public String getDistributionChannel() {
		return distributionChannel;
	}

	public String getCatalogVersion() {
		return catalogVersion;
	}

	public String getTaxCountry() {
		return taxCountry;
	}

	@Override
	public String toString() {
		// This format, for example SalesAreaCatalogMapping(1000,10,Online,DE), is the sole basis
		// of equals and hashCode, so changing it changes which instances count as equal.
		return "SalesAreaCatalogMapping(" + salesOrganization + "," + distributionChannel + "," + catalogVersion + ","
				+ taxCountry + ")";
	}

	// Equality is based on the string form, which contains all four fields.
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else {
			return obj.toString().equals(this.toString());
		}
	}

	@Override
	public int hashCode() {
		// Hashing the same string that equals compares keeps equal instances at equal hash codes.
		return new HashCodeBuilder(13, 17).append(this.toString()).toHashCode();
	}

}
