/*
 * Dispenses bitmap sizes one at a time from a size-to-count map, visiting the keys round-robin.
 * total counts what remains, and the caller's map is itself decremented and emptied as sizes are
 * taken.
 */
package app.bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PreFillQueue {
    public final Map<PreFillSize, Integer> bitmapsToFill;
    public final List<PreFillSize>         keyList;
    public int                             total;
    public int                             index;

    public PreFillQueue(Map<PreFillSize, Integer> map) {
        bitmapsToFill = map;
        keyList = new ArrayList(bitmapsToFill.keySet());
        for (Integer intValue : bitmapsToFill.values()) {
            total += intValue.intValue();
        }
    }

    public boolean isEmpty() {
        return total == 0;
    }

    /**
     * Call this only when isEmpty is false, because keyList.get fails on an empty list. With keys
     * ordered A, B and counts {A:2, B:1}, it yields A, then B, then A.
     */
    public PreFillSize takeNext() {
        PreFillSize preFillSize = keyList.get(index);
        Integer numValue = bitmapsToFill.get(preFillSize);
        if (numValue.intValue() == 1) {
            bitmapsToFill.remove(preFillSize);
            keyList.remove(index);
        } else {
            bitmapsToFill.put(preFillSize, Integer.valueOf(numValue.intValue() - 1));
        }
        total--;
        index = keyList.isEmpty() ? 0 : (index + 1) % keyList.size();
        return preFillSize;
    }
}
