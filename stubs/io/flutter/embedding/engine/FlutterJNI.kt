// Stand-in for the Flutter engine's JNI bridge: records that the default font manager was prefetched.
package io.flutter.embedding.engine

class FlutterJNI {
    var fontManagerPrefetched = false

    fun prefetchDefaultFontManager() {
        fontManagerPrefetched = true
    }
}
