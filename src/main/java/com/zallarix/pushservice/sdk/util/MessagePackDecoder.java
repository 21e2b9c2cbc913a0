/*
 * Turns MessagePack bytes into an instance of a given class by parsing them into a Value tree and
 * walking that tree recursively. decodeValue picks a branch by each value's kind. Maps go to
 * decodeMap, which matches keys to public field names and decodes each entry against that field's
 * type. Arrays go to decodeArray with the component type. A parse failure yields null, while a
 * field that cannot be set is only skipped.
 */
package com.zallarix.pushservice.sdk.util;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import com.zallarix.pushservice.sdk.log.PushLog;

import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.MapValue;
import org.msgpack.type.Value;

public class MessagePackDecoder {
    public MessagePackDecoder() {
    }

    public static <T> T decode(byte[] rawData, Class<T> clazz) {
        MessagePack msgPack = new MessagePack();

        try {
            Value value = msgPack.read(rawData);
            return (T) decodeValue(value, clazz);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Object decodeArray(ArrayValue arrayValue, Class targetClas) {
        Value[] array = arrayValue.getElementArray();
        Object newArray = Array.newInstance(targetClas, arrayValue.size());

        for(int i = 0; i < array.length; ++i) {
            Object decodeObj = decodeValue(array[i], targetClas);
            Array.set(newArray, i, decodeObj);
        }

        return newArray;
    }

    // Fills the public fields of a new instance from the map's keys
    private static <T> T decodeMap(MapValue mapValue, Class<T> clazz) {
        try {
            // Needs a public no-argument constructor; otherwise the outer catch returns null.
            Object instance = clazz.newInstance();
            Iterator<Map.Entry<Value, Value>> iterator = mapValue.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<Value, Value> kv = iterator.next();
                String key = kv.getKey().asRawValue().getString();

                // Each entry has its own try, so an unknown key or a mismatched type is printed
                // and skipped while the other entries still apply.
                try {
                    PushLog.debug("Field key: " + key);
                    Field field = clazz.getField(key);
                    Object value = decodeValue(kv.getValue(), field.getType());
                    field.set(instance, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return (T) instance;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Booleans, floats and strings come back as Boolean, Double and String whatever clz is; clz
     * only shapes integers, maps and arrays.
     */
    private static Object decodeValue(Value value, Class clz) {
        if(value.isBooleanValue()) {
            return value.asBooleanValue().getBoolean();
        } else if(value.isFloatValue()) {
            return value.asFloatValue().getDouble();
        } else if(value.isIntegerValue()) {
            // Only byte, int and long targets, boxed or primitive, convert an integer; any other
            // target gives null.
            if(!clz.equals(Byte.TYPE) && !clz.equals(Byte.class)) {
                if(!clz.equals(Integer.TYPE) && !clz.equals(Integer.class)) {
                    return !clz.equals(Long.TYPE) && !clz.equals(Long.class)?null:Long.valueOf(value.asIntegerValue().getLong());
                } else {
                    return value.asIntegerValue().getInt();
                }
            } else {
                // Keeps the low eight bits, so 300 gives 300 & 255 = 44, and 255 casts to -1.
                return (byte)(value.asIntegerValue().getInt() & 255);
            }
        } else if(value.isRawValue()) {
            return value.asRawValue().getString();
        } else if(value.isMapValue()) {
            return decodeMap(value.asMapValue(), clz);
        } else {
            // Arrays decode with the component type of clz, so clz must be an array class on this
            // path.
            return value.isArrayValue()?decodeArray(value.asArrayValue(), clz.getComponentType()):null;
        }
    }
}
