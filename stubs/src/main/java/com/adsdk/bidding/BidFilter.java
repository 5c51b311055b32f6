// Stand-in for the bid filter of the bidding SDK com.adsdk (unknown origin, no public artifact): with no rules configured every bid passes.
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

public class BidFilter {
    public BidFilter(DataContext context, BidConfig config, DataSource settings, DeviceInfo deviceInfo, BidParams params) {}

    public List<Entry> filter(List<Bid> bids) {
        List<Entry> out = new ArrayList<>();
        for (Bid bid : bids) out.add(new Entry(bid));
        return out;
    }

    public SelectionResult select(List<Bid> bids) { return new SelectionResult(new ArrayList<>(bids)); }

    public static class Entry {
        public final Bid bid;

        public Entry(Bid bid) { this.bid = bid; }
    }
}
