// Stand-in for the lifecycle library's lifecycle event enum (the events sent here).
package androidx.lifecycle

enum class m_2 { ON_PAUSE, ON_STOP }
