/*
 * Supplies property delegates that bind Kotlin properties to SharedPreferences keys for the
 * preference objects built on this class. Each delegate class is tied to one of four files, and a
 * type enum given at construction picks which typed getter and putter it calls. Nothing is cached:
 * each read looks up the file and key again, and each write opens an edit and commits it with
 * apply, which updates memory at once and writes to disk in the background. Defaults and new
 * values are cast to the enum's type, so a mismatched value fails with ClassCastException when the
 * property is used.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import com.veldato.coco.CocoApp
import kotlin.reflect.KProperty

abstract class PreferenceStore {

    /**
     * Holds only the key; when it is null, each delegate uses the property's own name as the key.
     */
    abstract class BasePreference<T>(
        val key: String? = null
    )

    enum class ValueType {
        String, Int, Boolean, Long
    }

    enum class BoolFloatType {
        Boolean, Float
    }

    /**
     * Single-case enums, like IntType below, keep the when blocks in StringPreference and
     * IntPreference exhaustive without an else branch.
     */
    enum class StringType {
        String
    }

    enum class IntType {
        Int
    }

    /**
     * These files are those of the running application instance, so it must already exist when
     * they are read.
     */
    val sharedData: SharedPreferences get() = CocoApp.instance.getSharedPreferences("CocoSharedData", Context.MODE_PRIVATE)

    /**
     * Defined as getters, so each access asks the application instance for the file again; each
     * file name is the package name plus a suffix.
     */
    val preferences: SharedPreferences get() =
        CocoApp.instance.getSharedPreferences("${CocoApp.instance.packageName}_preferences", Context.MODE_PRIVATE)

    val surveyPreferences: SharedPreferences get() =
        CocoApp.instance.getSharedPreferences("${CocoApp.instance.packageName}_survey_preferences", Context.MODE_PRIVATE)

    val analyticsPreferences: SharedPreferences get() =
        CocoApp.instance.getSharedPreferences("${CocoApp.instance.packageName}_analytics_preferences", Context.MODE_PRIVATE)

    // Stored in the default "_preferences" file; falls back to the property name when no key is given.
    inner class BooleanOrFloatPreference<T>(
        key: String,
        val defaultValue: T,
        private val type: BoolFloatType
    ) : BasePreference<T>(key) {

        // For example, a flagPreference on key K reads getBoolean(K, false), so an absent key
        // gives false; the result is cast back to T unchecked.
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return when (type) {
                BoolFloatType.Boolean -> {
                    preferences.getBoolean(key ?: property.name, defaultValue as Boolean)
                }

                BoolFloatType.Float -> {
                    preferences.getFloat(key ?: property.name, defaultValue as Float)
                }
            } as T
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            when (type) {
                BoolFloatType.Boolean -> {
                    preferences.edit().putBoolean(key ?: property.name, value as Boolean).apply()
                }

                BoolFloatType.Float -> {
                    preferences.edit().putFloat(key ?: property.name, value as Float).apply()
                }
            }
        }
    }

    // Survey answers default to "UNKNOWN" until the user fills them in.
    inner class StringPreference<T>(
        key: String? = null,
        private val type: StringType
    ) : BasePreference<T>(key) {
        /**
         * Not a constructor parameter, so every StringPreference reads "UNKNOWN" for an absent
         * key, which isUserInfoComplete compares against.
         */
        val defaultValue: T = "UNKNOWN" as T

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return when (type) {
                StringType.String -> {
                    return surveyPreferences.getString(key ?: property.name, defaultValue as String?) as T
                }

            }
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            when (type) {
                StringType.String -> {
                    // Writing null removes the key, so the next read returns "UNKNOWN" again.
                    surveyPreferences.edit().putString(key ?: property.name, value as String?).apply()
                }

            }
        }
    }

    /**
     * intPreference creates these with a default of 0, read from the analytics file.
     */
    inner class IntPreference<T>(
        key: String,
        private val defaultValue: T,
        private val type: IntType
    ) : BasePreference<T>(key) {

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return when (type) {
                IntType.Int -> {
                    return analyticsPreferences.getInt(key ?: property.name, defaultValue as Int) as T
                }
            }
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            when (type) {
                IntType.Int -> {
                    analyticsPreferences.edit().putInt(key ?: property.name, value as Int).apply()
                }
            }
        }
    }

    inner class TypedPreference<T>(
        key: String? = null,
        private val defaultValue: T,
        private val type: ValueType
    ) : BasePreference<T>(key) {

        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            return when (type) {
                ValueType.String -> {
                    // getString returns null only if the default is null; with a non-null default,
                    // an absent key yields that default.
                    sharedData.getString(key ?: property.name, defaultValue as String?)
                }

                ValueType.Int -> {
                    sharedData.getInt(key ?: property.name, defaultValue as Int)
                }

                ValueType.Boolean -> {
                    sharedData.getBoolean(key ?: property.name, defaultValue as Boolean)
                }

                // For example, longPreference(K, 0L) reaches here and returns 0 until K is
                // written.
                ValueType.Long -> {
                    sharedData.getLong(key ?: property.name, defaultValue as Long)
                }
            } as T
        }

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
            when (type) {
                ValueType.String -> {
                    sharedData.edit().putString(key ?: property.name, value as String?).apply()
                }

                ValueType.Int -> {
                    sharedData.edit().putInt(key ?: property.name, value as Int).apply()
                }

                ValueType.Boolean -> {
                    sharedData.edit().putBoolean(key ?: property.name, value as Boolean).apply()
                }

                ValueType.Long -> {
                    sharedData.edit().putLong(key ?: property.name, value as Long).apply()
                }
            }
        }
    }

    /**
     * Flags live in the default preferences file, unlike booleanPreference, which writes to
     * sharedData.
     */
    fun flagPreference(prefKey: String) = BooleanOrFloatPreference(prefKey, false, BoolFloatType.Boolean)

    fun longPreference(key: String?, def: Long) = TypedPreference(key, def, ValueType.Long)

    fun intPreference(prefKey: String) = IntPreference(prefKey, 0, IntType.Int)

    fun booleanPreference(key: String?, def: Boolean) = TypedPreference(key, def, ValueType.Boolean)

    /**
     * Takes the default before the key, the reverse of longPreference and booleanPreference.
     */
    fun intPreferenceWithDefault(defaultValue: Int, key: String?) =
        TypedPreference(key, defaultValue, ValueType.Int)
}
