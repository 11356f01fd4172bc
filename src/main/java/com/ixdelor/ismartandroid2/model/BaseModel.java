/*
 * Builds three reflective snapshots of a model object's fields: a name-to-text map, a filtered
 * name-to-value map and a JSON object of text values. Each private helper starts at the runtime
 * class and climbs superclasses until Object, reading every declared field, static ones included,
 * after making it accessible. Null values are left out everywhere, and a field that throws on read
 * is printed and skipped. Subclass fields are read first, so a same-named superclass field
 * overwrites the earlier entry. clone returns a shallow copy through Object.clone.
 */
package com.ixdelor.ismartandroid2.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModel implements Serializable, Cloneable {

    /**
     * Being public static final, this field lands in getModelMap and the JSON object of every
     * subclass; getDBMap drops it only through its name check.
     */
    public static final long serialVersionUID = 6868435884517835898L;

    /*
     * 获取Model对象属性名称-值Map表，key-属性名称，value-属性值
     */
    public Map<String, String> getModelMap() {
        // Values are converted with toString, so an int field 5 becomes "5", and no filter other
        // than the null check applies.
        return getValueMap(this);
    }

    /*
     * 获取Model对象属性名称-属性值Map表，key-属性名称，value-属性值
     */
    public Map<String, Object> getDBMap() {
        return getObjectMap(this);
    }

    /**
     * Values are put as toString text, so numeric fields appear as JSON strings rather than
     * numbers.
     */
    public JSONObject getModelJSONObj() {
        return getValueJSONObj(this);
    }

    /*
     * 获取Object对象-属性名称-值JSONObject，key-属性名称，value-属性值
     */
    private JSONObject getValueJSONObj(Object obj) {
        JSONObject jsonObj = new JSONObject();
        // Walks up to but not including Object, like the two map methods, so inherited fields
        // appear in this JSON too.
        Class<?> clsId = obj.getClass();
        while (clsId != Object.class) {
        Field[] fileds = clsId.getDeclaredFields();
        for (int i = 0, len = fileds.length; i < len; i++) {
            String fName = fileds[i].getName();
            try {
                // The original accessible flag is kept so it can be put back once the value has
                // been read.
                boolean flag = fileds[i].isAccessible();
                fileds[i].setAccessible(true);
                Object value = fileds[i].get(obj);
                if (value != null) {
                    try {
                        jsonObj.put(fName, value.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                fileds[i].setAccessible(flag);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        clsId = clsId.getSuperclass();
        }
        return jsonObj;
    }

    /*
     * 获取Object对象属性名称-属性对应java数据类型的属性值Map表，key-属性名称，value-属性值
     * (跳过public属性、值为-1的属性以及值为0的id)
     */
    private Map<String, Object> getObjectMap(Object obj) {
        Map<String, Object> valueMap = new HashMap<String, Object>();
        Class<?> clsId = obj.getClass();
        while (clsId != Object.class) {
            Field[] fileds = clsId.getDeclaredFields();
            for (int i = 0, len = fileds.length; i < len; i++) {
                String fName = fileds[i].getName();
                if (!fName.equals("serialVersionUID")) {
                    String modify = Modifier.toString(fileds[i].getModifiers());
                    // Modifier.toString joins all modifiers with spaces, so this test skips only
                    // fields whose sole modifier is public; a "public static final" field passes
                    // it, which is why serialVersionUID needs the name check above.
                    if (!modify.equals("public")) {
                        try {
                            boolean flag = fileds[i].isAccessible();
                            fileds[i].setAccessible(true);
                            Object value = fileds[i].get(obj);
                            if (value != null) {
                                // Worked example: new IRKey(5, 3, "x", -1, 0) yields {name=5,
                                // deviceid=3, cmd=x, codeType=0}; id and group are dropped as
                                // "-1", while codeType 0 stays because the zero rule applies only
                                // to a field named id.
                                if (!value.toString().equals("-1")
                                        && !(fName.equals("id") && value
                                        .toString().equals("0"))) {
                                    // Unlike getModelMap, the value keeps its Java type, so an int
                                    // field arrives as a boxed Integer.
                                    valueMap.put(fName, value);
                                }
                            }
                            fileds[i].setAccessible(flag);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            clsId = clsId.getSuperclass();
        }
        return valueMap;
    }

    /*
     * 获取Object对象属性名称-值Map表，key-属性名称，value-属性值
     */
    private Map<String, String> getValueMap(Object obj) {
        Map<String, String> valueMap = new HashMap<String, String>();
        Class<?> clsId = obj.getClass();
        while (clsId != Object.class) {
            Field[] fileds = clsId.getDeclaredFields();
            for (int i = 0, len = fileds.length; i < len; i++) {
                String fName = fileds[i].getName();
                try {
                    boolean flag = fileds[i].isAccessible();
                    fileds[i].setAccessible(true);
                    Object value = fileds[i].get(obj);
                    if (value != null) {
                        valueMap.put(fName, value.toString());
                    }
                    fileds[i].setAccessible(flag);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            clsId = clsId.getSuperclass();
        }
        return valueMap;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field values one level deep, so referenced objects are shared with
        // the copy; implementing Cloneable keeps it from throwing CloneNotSupportedException.
        return super.clone();
    }

}
