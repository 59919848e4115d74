package plugin.error

/**
 * Copies maps and lists into plain java.util containers, converting their items, so the plugin
 * gets no read-only Kotlin views; other values cross unchanged.
 */
object ValueConverter {
    /**
     * Nested maps and lists are copied recursively; null items stay null, and map keys are kept
     * unconverted.
     */
    fun convert(value: Any): Any = when (value) {
        is Map<*, *> -> HashMap<Any?, Any?>().also { map -> value.forEach { (k, v) -> map[k] = v?.let { convert(it) } } }
        is List<*> -> ArrayList<Any?>(value.map { it?.let { item -> convert(item) } })
        else -> value
    }
}
