// Stand-in for the bid selector of the bidding SDK com.adsdk (unknown origin, no public artifact): with no rules configured every bid is selected.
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

public class BidSelector {
    public BidSelector(DataContext context, BidConfig config, DataSource settings, DeviceInfo deviceInfo, BidParams params) {}

    public SelectionResult select(List<Bid> bids) { return new SelectionResult(new ArrayList<>(bids)); }
}
