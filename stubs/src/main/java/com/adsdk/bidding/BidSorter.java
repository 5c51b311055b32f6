// Stand-in for the bid sorter of the bidding SDK com.adsdk (unknown origin, no public artifact): bids carry no price in the stand-in, so the order stays.
package com.adsdk.bidding;

import com.adsdk.data.DataContext;
import com.adsdk.data.DataSource;
import com.adsdk.data.DeviceInfo;
import com.adsdk.model.Bid;
import com.adsdk.model.BidConfig;
import com.adsdk.model.BidParams;
import com.adsdk.strategy.SelectionResult;

import java.util.ArrayList;
import java.util.List;

public class BidSorter {
    public BidSorter(DataContext context, BidConfig config, DataSource settings, DeviceInfo deviceInfo, BidParams params) {}

    public SelectionResult sort(List<Bid> bids) { return new SelectionResult(new ArrayList<>(bids)); }
}
