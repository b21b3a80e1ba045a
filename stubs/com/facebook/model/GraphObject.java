// Stand-in for the Facebook SDK's GraphObject: a map of properties behind an interface.
// Factory.create(SomeInterface.class) returns a java.lang.reflect.Proxy over a map.
// Naming rule for bean-style methods: getXxxYyy()/setXxxYyy(v) read/write the property "xxx_yyy"
// (camel case to lower snake case), e.g. setMessage -> "message", getFirstName -> "first_name".
package com.facebook.model;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub declares only getProperty and setProperty, unlike the SDK's GraphObject, which also
 * has asMap, cast, removeProperty and getInnerJSONObject and keeps values in a JSONObject; here
 * they sit in a map.
 */
public interface GraphObject {
    Object getProperty(String propertyName);

    void setProperty(String propertyName, Object propertyValue);

    final class Factory {
        private Factory() {
        }

        @SuppressWarnings("unchecked")
        public static <T extends GraphObject> T create(Class<T> graphObjectClass) {
            if (!graphObjectClass.isInterface())
                throw new IllegalArgumentException(graphObjectClass + " is not an interface");
            final Map<String, Object> map = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    int argCount = args == null ? 0 : args.length;
                    if (method.getDeclaringClass() == Object.class) {
                        if (name.equals("equals"))
                            return proxy == args[0];
                        if (name.equals("hashCode"))
                            return System.identityHashCode(proxy);
                        if (name.equals("toString"))
                            return "GraphObject" + map;
                    } else if (name.equals("getProperty") && argCount == 1) {
                        return map.get((String) args[0]);
                    } else if (name.equals("setProperty") && argCount == 2) {
                        map.put((String) args[0], args[1]);
                        return null;
                    } else if (name.startsWith("get") && name.length() > 3 && argCount == 0) {
                        return map.get(propertyName(name.substring(3)));
                    } else if (name.startsWith("set") && name.length() > 3 && argCount == 1) {
                        map.put(propertyName(name.substring(3)), args[0]);
                        return null;
                    }
                    // Interface methods that fit none of these shapes fail only when called.
                    throw new UnsupportedOperationException("stand-in GraphObject: " + method);
                }
            };
            return (T) Proxy.newProxyInstance(graphObjectClass.getClassLoader(),
                    new Class<?>[] { graphObjectClass }, handler);
        }

        /** "FirstName" -> "first_name". */
        private static String propertyName(String camel) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < camel.length(); i++) {
                char c = camel.charAt(i);
                if (Character.isUpperCase(c) && i > 0)
                    sb.append('_');
                sb.append(Character.toLowerCase(c));
            }
            return sb.toString();
        }
    }
}
