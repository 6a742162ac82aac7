/*
 * Stand-in for the taflib types library, which no registry serves: a map that keeps insertion
 * order.
 */
package com.privenex.taflib.types;

import java.util.LinkedHashMap;

public class IndexedHashMap<K, V> extends LinkedHashMap<K, V> {
}
