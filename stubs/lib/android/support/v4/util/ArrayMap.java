// Stand-in for the Android support library class android.support.v4.util.ArrayMap.
package android.support.v4.util;

import java.util.HashMap;

public class ArrayMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;

    public ArrayMap() {
    }
}
