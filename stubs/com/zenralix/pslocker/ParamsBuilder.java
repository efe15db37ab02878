package com.zenralix.pslocker;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service's parameter builder: collects an event's parameters.
 */
public final class ParamsBuilder {
    public final Map<String, Object> params = new HashMap<>();

    public ParamsBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public ParamsBuilder putAll(Map<String, ?> values) {
        params.putAll(values);
        return this;
    }
}
