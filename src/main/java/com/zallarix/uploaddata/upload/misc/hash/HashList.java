/*
 * Stores key–value pairs so a value can be found by key through the hashtable and also read by
 * position, with the linked list keeping the order of insertion. Both collections hold the same
 * Entry objects, and put, remove and clear change them together under the instance lock, so they
 * stay the same size. Putting a key that is already present moves it to the end. sort reorders
 * only the list, which changes positions but not lookup by key.
 */
package com.zallarix.uploaddata.upload.misc.hash;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;

import sdk.base.log.core.Logger;

// Key lookup through a hashtable, with the entries' order kept in a list
public class HashList<K, T> implements Serializable {
    /**
     * Key lookup; each value here is the same Entry object that also sits in entries.
     */
    private Hashtable<K, Entry> map = null;
    /**
     * Order of the entries; the positions used by getByPosition and getKeyByPosition are indexes
     * into this list.
     */
    private LinkedList<Entry> entries = null;

    class Entry implements Serializable {
        private K key = null;
        private T value = null;

        public Entry(K key, T value) {
            this.key = key;
            this.value = value;
        }

        public K getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }
    }
    public HashList() {
        map = new Hashtable<K, Entry>();
        entries = new LinkedList<Entry>();
    }
    /**
     * Returns null for a position outside 0..size-1, e.g. pos 3 when size is 3; a stored null
     * value also comes back as null.
     */
    public synchronized T getByPosition(int pos) {
        if (pos >= 0 && pos < entries.size()) {
            return entries.get(pos).getValue();
        }else{
            Logger.debug("HashList getByPosition pos= "+pos +"/ size= "+entries.size());
        }
        return null;
    }
    public synchronized K getKeyByPosition(int pos){
        if(pos>=0 && pos<entries.size()){
            return entries.get(pos).getKey();
        }else{
            Logger.debug("HashList getKeyByPosition pos= "+pos +"/ size= "+entries.size());
        }
        return null;
    }
    /**
     * The old entry is removed first so a key appears once in the list; e.g. with keys a, b, c,
     * put(a, x) leaves the order b, c, a. A null key throws NullPointerException from Hashtable.
     */
    public synchronized void put(K key, T value) {
        if (map.containsKey(key)) {
            remove(key);
        }
        Entry entry = new Entry(key, value);
        map.put(key, entry);
        entries.add(entry);
    }
    public synchronized T remove(K key) {
        Entry entry = map.get(key);
        if (entry == null) return null;
        map.remove(key);
        // Entry does not override equals, so this removes by identity: the exact entry found in
        // the map.
        entries.remove(entry);
        return entry.getValue();
    }
    public synchronized void clear(){
        entries.clear();
        map.clear();
    }
    public synchronized int size() {
        return entries.size();
    }
    /**
     * Collections.sort is stable, so entries whose keys the comparator calls equal keep their
     * relative order.
     */
    public synchronized void sort(final KeyComparator<K> comparator){
        Comparator<Entry> cmptor = new Comparator<Entry>() {
            @Override
            public int compare(Entry lhs, Entry rhs) {
                return comparator.compare(lhs.getKey(), rhs.getKey());
            }
        };
        Collections.sort(this.entries, cmptor);
    }
}
