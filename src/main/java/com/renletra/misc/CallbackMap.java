package com.renletra.misc;

import java.util.HashMap;

/** Callbacks and handlers by id or name. */
public class CallbackMap<K, V> extends HashMap<K, V> {
}
