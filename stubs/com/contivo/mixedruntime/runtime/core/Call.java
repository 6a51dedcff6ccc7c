// Stands in for the runtime's Call: a rule's call of a Java method by its class and method names.
package com.contivo.mixedruntime.runtime.core;

import com.contivo.mixedruntime.RuntimeMessageException;
import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.ConverterImpl;
import com.contivo.transform.MessageInfo;
import com.contivo.transform.Tag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public class Call {
    /**
     * Calls the class's public method of that name with the arguments as Strings, static or on a
     * new instance, and returns its result as a String. Any failure is thrown as an ERROR message,
     * but a RuntimeMessageException of the method's own passes unchanged. The fifth argument has
     * no use that a caller shows.
     */
    public static String execNativeJavaCommand(String className, String methodName, Context context, Object[] args, String option,
            String xpath, String[] sourceXpaths, CacheKey.MessageKey key) {
        ConverterImpl converter = context.getNewConverter();
        try {
            Class<?> type = Class.forName(className);
            Class<?>[] parameterTypes = new Class<?>[args.length];
            Arrays.fill(parameterTypes, String.class);
            Method method = type.getMethod(methodName, parameterTypes);
            Object target = Modifier.isStatic(method.getModifiers()) ? null : type.getDeclaredConstructor().newInstance();
            return converter.toString(method.invoke(target, Arrays.stream(args).map(converter::toString).toArray()));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeMessageException) {
                throw (RuntimeMessageException) e.getCause();
            }
            throw failure(className, methodName, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw failure(className, methodName, e);
        }
    }

    private static RuntimeMessageException failure(String className, String methodName, Throwable cause) {
        return new RuntimeMessageException(new MessageInfo("The call of " + className + "." + methodName + " failed: " + cause, Tag.ERROR));
    }
}
