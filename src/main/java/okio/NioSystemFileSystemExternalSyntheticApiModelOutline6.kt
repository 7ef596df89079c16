package okio

import java.util.StringJoiner

// Static wrapper that keeps the StringJoiner constructor out of its callers.
object NioSystemFileSystemExternalSyntheticApiModelOutline6 {
    /**
     * Unless setEmptyValue is called, an empty joiner yields prefix plus suffix, e.g. "[]".
     */
    @JvmStatic
    fun newStringJoiner(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner {
        return StringJoiner(delimiter, prefix, suffix)
    }
}
