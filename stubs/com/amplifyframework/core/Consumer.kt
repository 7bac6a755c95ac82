// Stand-in for Amplify's callback type (AWS API services that can't be had here).
package com.amplifyframework.core

fun interface Consumer<T> {
    fun accept(value: T)
}
