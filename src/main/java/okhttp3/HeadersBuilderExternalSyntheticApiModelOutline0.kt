/*
 * Gives one-call static access to three per-class cache lookups and to building two java.nio.file
 * exceptions, so callers touch these types only through this object.
 */
package okhttp3

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`
import kotlinx.serialization.internal.`ClassValueCache$initClassValue$1`
import kotlinx.serialization.internal.`ClassValueParametrizedCache$initClassValue$1`

// Static wrappers that keep newer platform API calls out of their callers.
object HeadersBuilderExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun getFromCtorCache(classValue: `ClassValueCtorCache$cache$1`, type: Class<*>): Any? {
        // Returns whatever the cache's own get yields for this class, adding no null check or
        // caching here.
        return classValue.get(type)
    }

    @JvmStatic
    fun getFromClassValueCache(classValue: `ClassValueCache$initClassValue$1`, type: Class<*>): Any? {
        return classValue.get(type)
    }

    @JvmStatic
    fun getFromParametrizedCache(classValue: `ClassValueParametrizedCache$initClassValue$1`, type: Class<*>): Any? {
        return classValue.get(type)
    }

    @JvmStatic
    fun newFileSystemException(file: String?, other: String?, reason: String?): FileSystemException {
        // Each argument may be null and passes unchanged to the constructor, which uses file,
        // other and reason as the exception's details.
        return FileSystemException(file, other, reason)
    }

    @JvmStatic
    fun newNoSuchFileException(file: String?, other: String?, reason: String?): NoSuchFileException {
        // Takes the same nullable three-argument form as the FileSystemException builder above.
        return NoSuchFileException(file, other, reason)
    }

    @JvmStatic
    fun noOp() {
    }
}
