// Stand-in for the bid strategy of the bidding SDK com.adsdk (unknown origin, no public artifact).
package com.adsdk.strategy;

import com.adsdk.bidding.BidFilter;
import com.adsdk.model.BidParams;

import java.util.List;

public interface BidStrategy<T> {
    List<BidFilter.Entry> filterBids(List<T> list, BidParams params);
    SelectionResult buildSelection(List<T> list, BidParams params);
    SelectionResult sortBids(List<T> list, BidParams params);
    SelectionResult selectBids(List<T> list, BidParams params);
}
