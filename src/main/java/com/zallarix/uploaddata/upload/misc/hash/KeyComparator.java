package com.zallarix.uploaddata.upload.misc.hash;

import java.util.Comparator;

/**
 * Orders the keys of a HashList.
 */
public interface KeyComparator<K> extends Comparator<K> {
}
