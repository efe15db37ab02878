package com.taltevel.ads.internal.track.business;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/** A business tracking record; toHashMap gives its fields by name for the report. */
public abstract class BaseRecord {
    protected String category;
    /**
     * Milliseconds since the epoch as decimal text, taken when the record is created.
     */
    protected String eventTime = String.valueOf(System.currentTimeMillis());
    protected boolean effective;

    public abstract String getCategory();

    /** Every non-static field of the record and its superclasses that has a value, as text. */
    public Map<String, String> toHashMap() {
        Map<String, String> map = new HashMap<>();
        // The walk starts at the concrete class, and the containsKey check keeps the first name
        // found. A subclass field therefore wins over a superclass field of the same name.
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Null fields are left out, not written as "null". The field's name is the
                    // report key, so renaming a field changes the report.
                    if (value != null) {
                        map.put(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return map;
    }
}
