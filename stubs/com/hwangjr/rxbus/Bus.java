/*
 * Stand-in for the RxBus event bus library (com.hwangjr.rxbus): delivers each posted event, on
 * the main looper, to the registered objects' @Subscribe methods whose tag and parameter type
 * match it.
 */
package com.hwangjr.rxbus;

import android.os.Handler;
import android.os.Looper;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Bus {

    private final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(Object target) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        subscribers.put(target, methods);
    }

    public void unregister(Object target) {
        subscribers.remove(target);
    }

    public void post(Object event) {
        post(Tag.DEFAULT, event);
    }

    public void post(String tag, Object event) {
        for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
            for (Method method : entry.getValue()) {
                if (hasTag(method, tag) && method.getParameterTypes()[0].isInstance(event)) {
                    deliver(entry.getKey(), method, event);
                }
            }
        }
    }

    private static boolean hasTag(Method method, String tag) {
        Tag[] tags = method.getAnnotation(Subscribe.class).tags();
        if (tags.length == 0) {
            return Tag.DEFAULT.equals(tag);
        }
        for (Tag t : tags) {
            if (t.value().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(final Object target, final Method method, final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!subscribers.containsKey(target)) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        });
    }
}
