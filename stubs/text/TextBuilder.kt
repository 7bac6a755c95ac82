// Stand-in for the shrinker's string-building helper that the chart code calls: starts a StringBuilder with a text, a number and a text.
package text

object TextBuilder {
    @JvmStatic
    fun startBuilder(prefix: String, value: Int, suffix: String): StringBuilder = StringBuilder(prefix).append(value).append(suffix)
}
