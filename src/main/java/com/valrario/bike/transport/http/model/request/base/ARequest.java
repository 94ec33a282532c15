/*
 * Base for request objects whose own fields become POST parameters. getParams walks the fields
 * declared by the concrete class and then by each superclass. It turns int, long, float, double
 * and String values into strings, passes each through the overridable filter hook, and drops null
 * results. Subclasses supply getUrl and may use createMD5 for hex digests.
 */
package com.valrario.bike.transport.http.model.request.base;

import com.valrario.bike.transport.http.model.annotation.IgnoreField;
import com.valrario.bike.transport.http.model.annotation.NotNecessary;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;

public abstract class ARequest {

    private static final String TAG = ARequest.class.getSimpleName();

    public abstract String getUrl();

    public int getErrorRes() {
        return 0;
    }

    /**
     * 生成MD5字符串
     *
     * @param value
     * @return
     */
    protected String createMD5(String value) {
        // Returns the lowercase hex MD5 of value's bytes in the platform default charset, 32
        // characters long. Any exception, including one from a null value, yields null.
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());
            byte[] b = md.digest();
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so -1 becomes 255 and is written "ff"; values below 16 get a
                // leading zero, so 10 becomes "0a" rather than "a".
                int i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds the fields declared by clazz, then recurses into its superclass until getSuperclass
     * returns null past Object. Subclass fields are put first, so a superclass field with the same
     * name overwrites the subclass value. Static fields are read too; only fields named TAG are
     * skipped, and fields of other types, such as boolean or Integer, are ignored.
     */
    public final HashMap<String, String> getParams(HashMap<String, String> params, Class<?> clazz)
            throws IllegalAccessException, IllegalArgumentException {

        if (clazz != null) {
            // 循环所有成员变量，获取post中的参数内容
            for (Field fd : clazz.getDeclaredFields()) {
                // Lets private fields of subclasses be read.
                fd.setAccessible(true);
                if (fd.getAnnotation(IgnoreField.class) == null) {// 不需要忽略

                    String keyString = fd.getName();
                    if (keyString.equals("TAG")) {
                        continue;
                    }
                    // int values are always sent, so 0 goes as "0"; only a null from filter
                    // removes them.
                    if (fd.getType() == int.class) {
                        int value = fd.getInt(this);
                        String stringValue = filter(keyString, String.valueOf(value));
                        if (stringValue != null) {
                            params.put(keyString, stringValue);
                        }
                    } else if (fd.getType() == String.class) {
                        // A null field becomes the text "null" through String.valueOf and is
                        // dropped by the check below, as is a field that literally holds "null".
                        Object obj = fd.get(this);
                        String stringValue = filter(keyString, String.valueOf(obj));
                        // Only with NotNecessary is an empty string left out; without it, an empty
                        // field is sent as an empty parameter.
                        if (fd.getAnnotation(NotNecessary.class) != null) {// 根据后台要求，区分是都非必填
                            if (stringValue.isEmpty()) {
                                stringValue = null;
                            }
                        }
                        if (stringValue != null && !"null".equals(stringValue)) {
                            params.put(keyString, stringValue);
                        }
                    } else if (fd.getType() == long.class) {
                        long value = fd.getLong(this);
                        String stringValue = filter(keyString, String.valueOf(value));
                        if (stringValue != null && !"null".equals(stringValue)) {
                            params.put(keyString, stringValue);
                        }
                    } else if (fd.getType() == float.class) {
                        float value = fd.getFloat(this);
                        String stringValue = filter(keyString, String.valueOf(value));
                        if (stringValue != null && !"null".equals(stringValue)) {
                            params.put(keyString, stringValue);
                        }
                    } else if (fd.getType() == double.class) {
                        double value = fd.getDouble(this);
                        String stringValue = filter(keyString, String.valueOf(value));
                        if (stringValue != null && !"null".equals(stringValue)) {
                            params.put(keyString, stringValue);
                        }
                    }
                }
            }
            getParams(params, clazz.getSuperclass());
        }
        return params;
    }

    /**
     * 获取参数
     */
    public final HashMap<String, String> getParams() throws IllegalAccessException, IllegalArgumentException {
        HashMap<String, String> params = new HashMap<String, String>();
        return getParams(params, this.getClass());
    }

    /**
     * 实现自定义过滤字段
     *
     * @param name  字段名
     * @param value 字段内容
     * @return 过滤后的字段内容
     */
    protected String filter(String name, String value) {
        // Subclasses may rewrite a value by field name, or return null to leave the parameter out.
        return value;
    }
}
