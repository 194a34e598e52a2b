// Stand-in for a Flutter platform-plugin class called with f(Boolean): records each value it gets.
package io.flutter.plugin.platform

class j_2 {
    val calls = ArrayList<Boolean>()

    fun f(value: Boolean) {
        calls.add(value)
    }
}
