// Stand-in for the selection result of the bidding SDK com.adsdk (unknown origin, no public artifact).
package com.adsdk.strategy;

import com.adsdk.model.Bid;

import java.util.List;

public class SelectionResult {
    public final List<Bid> bids;

    public SelectionResult(List<Bid> bids) { this.bids = bids; }
}
