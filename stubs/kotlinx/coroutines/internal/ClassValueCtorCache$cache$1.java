package kotlinx.coroutines.internal;

/**
 * Stand-in for the anonymous ClassValue of kotlinx.coroutines' constructor cache, which Kotlin
 * cannot name in the published jar: it caches each class's public constructors.
 */
public class ClassValueCtorCache$cache$1 extends ClassValue<Object> {
    @Override
    protected Object computeValue(Class<?> type) {
        return type.getConstructors();
    }
}
