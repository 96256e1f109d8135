package com.torlania.torlania;

import java.util.HashMap;
import java.util.Map;

/**
 * The dictionary type of the settings models and of the plists they are read from and written to.
 */
@SuppressWarnings("serial")
public class BcHashMap<K, V> extends HashMap<K, V> {

	public BcHashMap() {
		super();
	}

	public BcHashMap(Map<? extends K, ? extends V> map) {
		super(map);
	}
}
