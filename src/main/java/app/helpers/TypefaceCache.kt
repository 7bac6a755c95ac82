/*
 * Loads the Montserrat font assets by index 0 to 3 and keeps each created Typeface in a map keyed
 * by asset path, so later calls for the same index reuse one instance.
 */
package app.helpers

import android.content.Context
import android.graphics.Typeface
import android.util.SparseArray

import java.util.HashMap

object TypefaceCache {
    val typefaceCache = HashMap<String, Typeface>()

    // Mapeo de índices a rutas de archivo
    val fontPaths = SparseArray<String>().apply {
        put(0, "fonts/Montserrat-Regular.ttf")
        put(1, "fonts/Montserrat-Bold.ttf")
        put(2, "fonts/Montserrat-Light.ttf")
        put(3, "fonts/Montserrat-SemiBold.ttf")
    }

    fun loadTypeface(context: Context, index: Int): Typeface? {
        val fontPath = fontPaths.get(index)
        
        // On a cache miss the typeface is created from assets and stored before it is returned.
        return typefaceCache[fontPath] ?: run {
            val typeface = Typeface.createFromAsset(context.assets, fontPath)
            typefaceCache[fontPath] = typeface
            typeface
        }
    }
}
