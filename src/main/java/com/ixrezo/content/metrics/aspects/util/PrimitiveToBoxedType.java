package com.ixrezo.content.metrics.aspects.util;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Utility class to resolve the relation between primitive types and their boxed types
 * (e.g: int to Integer, ect...) as well as autoboxing rules.
 */
class PrimitiveToBoxedType {

    private Map<Class<?>, Class<?>> autoBox = Maps.newHashMap();

    public PrimitiveToBoxedType() {
        autoBox.put(boolean.class, Boolean.class);
        autoBox.put(byte.class, Byte.class);
        autoBox.put(char.class, Character.class);
        autoBox.put(short.class, Short.class);
        autoBox.put(int.class, Integer.class);
        autoBox.put(long.class, Long.class);
        autoBox.put(float.class, Float.class);
        autoBox.put(double.class, Double.class);
    }

    /** Indicates whether the provided primitive type would be boxable by the provided boxedType */
    public boolean isAutoboxable(Class<?> primitiveType, Class<?> boxedType){
        // Only the eight primitive classes are keys, so a boxed or reference type as first
        // argument yields false; e.g. (int, Integer) is true, (Integer, int) false.
        if(autoBox.containsKey(primitiveType)){
            return autoBox.get(primitiveType).equals(boxedType);
        }
        return false;
    }

}
