// Stands for the memory monitor's NativeSizeLeakFilter.
package com.aliyun.emas.apm.mem.monitor;

import java.util.Map;

import shark.FilteringLeakingObjectFinder;
import shark.HeapObject;
import shark.ObjectInspector;
import shark.ObjectReporter;

/**
 * An object whose native memory reaches the threshold counts as leaking, and is labelled "Large object used".
 */
public class NativeSizeLeakFilter implements FilteringLeakingObjectFinder.LeakingObjectFilter, ObjectInspector {
    private final Map<Long, Integer> nativeSizes;
    private final int threshold;

    public NativeSizeLeakFilter(Map<Long, Integer> nativeSizes, int threshold) {
        this.nativeSizes = nativeSizes;
        this.threshold = threshold;
    }

    private int nativeSize(HeapObject object) {
        Integer size = nativeSizes.get(object.getObjectId());
        return size == null ? 0 : size;
    }

    @Override
    public boolean isLeakingObject(HeapObject heapObject) {
        return threshold > 0 && nativeSize(heapObject) >= threshold;
    }

    @Override
    public void inspect(ObjectReporter reporter) {
        int size = nativeSize(reporter.getHeapObject());
        if (threshold > 0 && size >= threshold) {
            reporter.getLeakingReasons().add("Large object used " + size + " native bytes");
        }
    }
}
