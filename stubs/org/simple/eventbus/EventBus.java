// Stand-in for AndroidEventBus (org.simple.eventbus), written from the app's calls.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers an event to every registered @Subscriber method whose tag equals the post's tag and whose
 * parameter type accepts the event (primitive parameters take their boxed type). A post without tag
 * uses the default tag, so it reaches subscribers declared without tag.
 * Sticky events are kept and delivered to subscribers that register with registerSticky later.
 * Subscribers are held weakly, as the library does.
 */
public class EventBus {

    static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new ArrayList<>();
    private final List<StickyEvent> stickyEvents = new ArrayList<>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.subscriber.get() == subscriber) {
                    return;
                }
            }
            for (Class<?> cls = subscriber.getClass(); cls != null && !isSystemClass(cls); cls = cls.getSuperclass()) {
                for (Method method : cls.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    if (annotation == null || method.getParameterTypes().length != 1) {
                        continue;
                    }
                    if (isOverridden(subscriber.getClass(), cls, method)) {
                        continue;
                    }
                    method.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, method, boxed(method.getParameterTypes()[0]),
                            annotation.tag(), annotation.mode()));
                }
            }
        }
    }

    /** Registers, then delivers the kept sticky events that the subscriber's methods accept. */
    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<StickyEvent> events;
        synchronized (stickyEvents) {
            events = new ArrayList<>(stickyEvents);
        }
        for (StickyEvent sticky : events) {
            for (Subscription s : matching(sticky.event, sticky.tag)) {
                if (s.subscriber.get() == subscriber) {
                    deliver(s, sticky.event);
                }
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscriptions) {
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                Object registered = subscriptions.get(i).subscriber.get();
                if (registered == null || registered == subscriber) {
                    subscriptions.remove(i);
                }
            }
        }
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        for (Subscription s : matching(event, tag)) {
            deliver(s, event);
        }
    }

    /** Keeps the event for subscribers that call registerSticky afterwards. */
    public void postSticky(Object event, String tag) {
        if (event == null) {
            return;
        }
        synchronized (stickyEvents) {
            stickyEvents.add(new StickyEvent(event, tag));
        }
    }

    private List<Subscription> matching(Object event, String tag) {
        List<Subscription> result = new ArrayList<>();
        synchronized (subscriptions) {
            for (Subscription s : subscriptions) {
                if (s.subscriber.get() != null && s.tag.equals(tag) && s.eventType.isInstance(event)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    private void deliver(final Subscription s, final Object event) {
        switch (s.mode) {
            case POST:
                s.invoke(event);
                break;
            case ASYNC:
                asyncExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        s.invoke(event);
                    }
                });
                break;
            case MAIN:
            default:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    s.invoke(event);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            s.invoke(event);
                        }
                    });
                }
                break;
        }
    }

    /** True when a subclass below declaringClass redeclares the method (that one is registered instead). */
    private static boolean isOverridden(Class<?> actual, Class<?> declaringClass, Method method) {
        for (Class<?> cls = actual; cls != null && cls != declaringClass; cls = cls.getSuperclass()) {
            try {
                cls.getDeclaredMethod(method.getName(), method.getParameterTypes());
                return true;
            } catch (NoSuchMethodException ignored) {
            }
        }
        return false;
    }

    private static boolean isSystemClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static final class StickyEvent {
        final Object event;
        final String tag;

        StickyEvent(Object event, String tag) {
            this.event = event;
            this.tag = tag;
        }
    }

    private static final class Subscription {
        final WeakReference<Object> subscriber;
        final Method method;
        final Class<?> eventType;
        final String tag;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, Class<?> eventType, String tag, ThreadMode mode) {
            this.subscriber = new WeakReference<>(subscriber);
            this.method = method;
            this.eventType = eventType;
            this.tag = tag;
            this.mode = mode;
        }

        void invoke(Object event) {
            Object target = subscriber.get();
            if (target == null) {
                return;
            }
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                // An exception thrown by the subscriber method is rethrown here, on whichever
                // thread runs the delivery. AndroidEventBus instead catches it during delivery and
                // prints the stack trace.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            }
        }
    }
}
