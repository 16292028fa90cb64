package com.sap.retail.datahub.saparticle.tools;

import com.hybris.datahub.domain.CompositionStatusType;
import com.hybris.datahub.model.CanonicalItem;
import com.hybris.datahub.paging.DataHubPage;
import com.hybris.datahub.runtime.domain.DataHubPool;
import com.hybris.datahub.service.CanonicalItemService;
import com.hybris.datahub.service.DataHubFeedService;
import com.sap.retail.datahub.saparticle.constants.SaparticleConstants;
import com.sap.retail.datahub.saparticle.publication.DataHubIdBasedPageableImpl;
import com.sap.retail.datahub.saparticle.tools.data.SalesAreaCatalogMapping;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * <p>
 * SalesAreaCatalogMappingUtils class provides utilities method for accessing Sales area - catalog mapping items.
 * </p>
 */

public class SalesAreaCatalogMappingUtils
{

    /**
     * the logger
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(SalesAreaCatalogMappingUtils.class.getName());

    /**
     * For reading sales area - catalog mapping canonical items.
     */
    protected DataHubFeedService feedService;

    /**
     * For reading sales area - catalog mapping canonical items.
     */
    protected CanonicalItemService canonicalItemService;

    /**
     * The pool name, in which the mapping canonical items are expected.
     */
    protected String sapConfigurationPoolName;

    /**
     * The size of pages to be retrieved at a time, when reading the mapping canonical items.
     */
    protected int pageSize = SaparticleConstants.DEFAULT_PAGE_SIZE;

    /**
     * Cache for mapping items
     */
    protected List<SalesAreaCatalogMapping> cachedMappings = null;

    /**
     * Time of putting mapping items into the cache.
     */
    protected long cacheTimestamp;

    /**
     * Lifetime of the mapping cache in msec.
     */
    protected long cacheLifetimeMSec = 10000;

    /*
     * Determines the catalog version mapped to the provided sales organization and distribution channel.
     *
     * @param salesOrganization
     *            the sales organization of the sales area
     *
     * @param distributionChannel
     *            the distribution channel of the sales area
     *
     * @return the mapped catalog version, or null if no mapping exists
     */
    public String getCatalogVersion(final String salesOrganization, final String distributionChannel)
    {
        final List<SalesAreaCatalogMapping> salesAreaToCatalogMappings = getSalesAreaToCatalogMappings();
        for (final SalesAreaCatalogMapping salesAreaToCatalogMapping : salesAreaToCatalogMappings)
        {
            // The first matching mapping wins. salesOrganization and distributionChannel must be
            // non-null, because equals is called on them.
            if (salesOrganization.equals(salesAreaToCatalogMapping.getSalesOrganization())
                    && distributionChannel.equals(salesAreaToCatalogMapping.getDistributionChannel()))
            {
                final String catalogVersion = salesAreaToCatalogMapping.getCatalogVersion();

                LOGGER.debug("Catalog version {} found for sales area {}/{}", catalogVersion, salesOrganization, distributionChannel);

                return catalogVersion;
            }
        }
        //no mapping found for the sales area
        LOGGER.debug("No catalog version found for sales area {}/{}!", salesOrganization, distributionChannel);
        return null;
    }

    /**
     * This method decides whether a mapping for sales organization and distribution channel exists. Returns boolean
     *
     * @param salesOrganization
     * @param distributionChannel
     * @return true if exists, false if not.
     */
    public boolean mappingExists(final String salesOrganization, final String distributionChannel)
    {
        // A mapping whose catalog version is null counts as not existing.
        return getCatalogVersion(salesOrganization, distributionChannel) != null;
    }

    /*
     * This method determines the tax country for a catalog
     * 
     * @param salesOrganization
     * 
     * @param distributionChannel
     * 
     * @return the tax country for the specific SO and DC
     */
    public String getCatalogTaxCountry(final String salesOrganization, final String distributionChannel)
    {
        // This is the same lookup as getCatalogVersion. It returns null if no mapping matches or
        // the matching tax country is null.
        final List<SalesAreaCatalogMapping> salesAreaToCatalogMappings = getSalesAreaToCatalogMappings();
        for (final SalesAreaCatalogMapping salesAreaToCatalogMapping : salesAreaToCatalogMappings)
        {
            if (salesOrganization.equals(salesAreaToCatalogMapping.getSalesOrganization())
                    && distributionChannel.equals(salesAreaToCatalogMapping.getDistributionChannel()))
            {
                final String catalogCountry = salesAreaToCatalogMapping.getTaxCountry();

                LOGGER.debug("Catalog tax country {} found for sales area {}/{}", catalogCountry, salesOrganization, distributionChannel);

                return catalogCountry;
            }
        }
        //no mapping found for the sales area
        LOGGER.debug("No catalog tax country found for sales area {}/{}!", salesOrganization, distributionChannel);
        return null;
    }

    /**
     * Returns the sales org, distribution channel, tax country and catalog version of all
     * CanonicalProductSalesAreaToCatalogMapping items, from the cache if it is still valid.
     *
     */
    public List<SalesAreaCatalogMapping> getSalesAreaToCatalogMappings()
    {
        return getMappingItemsInternal();
    }

    protected List<SalesAreaCatalogMapping> getMappingItemsInternal()
    {
        // The cache check and reload run under one lock, so callers arriving after expiry cause a
        // single read, and later callers get the refreshed cache. The returned list is the cached
        // instance, shared by all callers.
        synchronized (this)
        {
            List<SalesAreaCatalogMapping> mappingItems = getMappingItemsFromCache();
            if (mappingItems == null)
            {
                mappingItems = readMappingItems();
            }
            return mappingItems;
        }
    }

    protected List<SalesAreaCatalogMapping> readMappingItems()
    {
        LOGGER.debug("Reading CanonicalProductSalesAreaToCatalogMapping items via CanonicalItemService.findCanonicalItems()");

        final DataHubPool configPool = feedService.findPoolByName(sapConfigurationPoolName);

        final List<SalesAreaCatalogMapping> mappingItems = new ArrayList<>();
        // The id of the last item of each page is passed to the next query. With 25000 items and
        // page size 10000, pages hold 10000, 10000 and 5000. With exactly 20000 items, a third,
        // empty query ends the loop.
        long lastProcessedID = 0;
        boolean searchComplete = false;
        while (!searchComplete)
        {
            // Only mapping items with composition status SUCCESS are read.
            final DataHubPage<CanonicalItem> dataHubPage = canonicalItemService.findCanonicalItems(configPool,
                    "CanonicalProductSalesAreaToCatalogMapping", new DataHubIdBasedPageableImpl(lastProcessedID, pageSize),
                    new CompositionStatusType[]{CompositionStatusType.SUCCESS});
            int pageItemCount = 0;
            for (final CanonicalItem salesAreaCatalogMappingItem : dataHubPage.getContent())
            {
                mappingItems.add(convertCanonicalItemToContainer(salesAreaCatalogMappingItem));
                lastProcessedID = salesAreaCatalogMappingItem.getId();
                pageItemCount++;
            }
            // a page that is not full is the last one
            searchComplete = pageItemCount < pageSize;
        }

        LOGGER.debug("{} items found for CanonicalProductSalesAreaToCatalogMapping", mappingItems.size());

        // An empty result is cached too, so lookups return null until the lifetime passes.
        setMappingItemsIntoCache(mappingItems);

        return mappingItems;
    }

    protected SalesAreaCatalogMapping convertCanonicalItemToContainer(final CanonicalItem salesAreaCatalogMappingItem)
    {
        // Each field must be a String or null, otherwise the cast throws ClassCastException.
        return new SalesAreaCatalogMapping((String)salesAreaCatalogMappingItem.getField("salesOrganization"),
                (String)salesAreaCatalogMappingItem.getField("distributionChannel"),
                (String)salesAreaCatalogMappingItem.getField("catalogVersion"), (String)salesAreaCatalogMappingItem.getField("country"));
    }

    protected void setMappingItemsIntoCache(final List<SalesAreaCatalogMapping> mappingItems)
    {
        cacheTimestamp = System.currentTimeMillis();
        cachedMappings = mappingItems;

        LOGGER.debug("CanonicalProductSalesAreaToCatalogMapping items put into cache with lifetime {} msec", cacheLifetimeMSec);
    }

    protected List<SalesAreaCatalogMapping> getMappingItemsFromCache()
    {
        final long currentTimestamp = System.currentTimeMillis();
        // cacheTimestamp starts at 0, so the first call always misses. A stored list is served
        // while no more than cacheLifetimeMSec has passed: stored at t, it is valid through t +
        // 10000 ms by default.
        if (currentTimestamp > cacheTimestamp + cacheLifetimeMSec)
        {
            // Only a real expiry is logged, not the first load.
            if (cacheTimestamp > 0l)
            {
                LOGGER.debug("Reset CanonicalProductSalesAreaToCatalogMapping items cache");
            }
            return null;
        }
        LOGGER.debug("CanonicalProductSalesAreaToCatalogMapping items returned from cache");
        return cachedMappings;
    }

    @Required
    public void setFeedService(final DataHubFeedService feedService)
    {
        this.feedService = feedService;
    }

    @Required
    public void setCanonicalItemService(final CanonicalItemService canonicalItemService)
    {
        this.canonicalItemService = canonicalItemService;
    }

    @Required
    public void setSapConfigurationPoolName(final String sapConfigurationPoolName)
    {
        this.sapConfigurationPoolName = sapConfigurationPoolName;
    }

    public void setPageSize(final int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setCacheLifetimeMSec(final long cacheLifetimeMSec)
    {
        // A lifetime of 0 or less makes almost every lookup reread all mapping items.
        this.cacheLifetimeMSec = cacheLifetimeMSec;
    }


}
