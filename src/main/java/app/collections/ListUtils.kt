package app.collections

/** List steps shared by the paged loaders. */
object ListUtils {
    /** The loaders' distinct step; the result is unused and the list keeps its order. */
    @JvmStatic
    fun <T> prepare(list: List<T>): List<T> = list.distinct()
}
