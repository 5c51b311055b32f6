/*
 * Runs the bid strategy for Bid lists by handing each operation to a helper built fresh for that
 * call. The constructor stores the context and config and gets device info and settings from the
 * service registry. Each method passes these four stored values and the call's params to a new
 * BidFilter, BidSelector or BidSorter and returns its result.
 */
package com.adsdk.bidding;

import com.adsdk.data.DataContext;
import com.adsdk.data.DataSource;
import com.adsdk.data.DeviceInfo;
import com.adsdk.meta.Metadata;
import com.adsdk.model.Bid;
import com.adsdk.model.BidConfig;
import com.adsdk.model.BidParams;
import com.adsdk.service.ServiceRegistry;
import com.adsdk.strategy.BidStrategy;
import com.adsdk.strategy.SelectionResult;

import java.util.List;

@Metadata(values = {0, 1, 769, 27})
public class BidManager implements BidStrategy<Bid> {
    public DataContext context;
    public BidConfig config;
    public DeviceInfo deviceInfo;
    public DataSource settings;

    public BidManager(DataContext context, BidConfig config) {
        this.context = context;
        this.config = config;
        // Shared services are looked up by name from the registry
        this.deviceInfo = (DeviceInfo) ServiceRegistry.get("device_info_new");
        // Unlike device info, the settings lookup also receives the context, and either cast
        // throws ClassCastException if the registry returns another type.
        this.settings = (DataSource) ServiceRegistry.getScoped("csj_settings", context);
    }

    @Override
    public List<BidFilter.Entry> filterBids(List<Bid> list, BidParams params) {
        BidFilter filter = new BidFilter(this.context, this.config, this.settings, this.deviceInfo, params);
        return filter.filter(list);
    }

    @Override
    public SelectionResult buildSelection(List<Bid> list, BidParams params) {
        BidSelector selector = new BidSelector(this.context, this.config, this.settings, this.deviceInfo, params);
        return selector.select(list);
    }

    @Override
    public SelectionResult sortBids(List<Bid> list, BidParams params) {
        BidSorter sorter = new BidSorter(this.context, this.config, this.settings, this.deviceInfo, params);
        return sorter.sort(list);
    }

    @Override
    public SelectionResult selectBids(List<Bid> list, BidParams params) {
        // This goes through BidFilter.select, not BidSelector, so its result comes from the
        // filter's logic rather than the path buildSelection uses.
        BidFilter filter = new BidFilter(this.context, this.config, this.settings, this.deviceInfo, params);
        return filter.select(list);
    }
}
