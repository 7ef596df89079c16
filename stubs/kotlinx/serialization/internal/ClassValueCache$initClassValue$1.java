package kotlinx.serialization.internal;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an anonymous ClassValue of kotlinx.serialization's serializer cache, which Kotlin
 * cannot name in the published jar: each class gets its own cache entry.
 */
public class ClassValueCache$initClassValue$1 extends ClassValue<Object> {
    @Override
    protected Object computeValue(Class<?> type) {
        return new ConcurrentHashMap<Object, Object>();
    }
}
