package callbacks

/**
 * What the plan configurator's excluded-apps step runs when its button is tapped.
 */
fun interface ExcludedAppsSource<T> {
    fun invoke(): T
}
