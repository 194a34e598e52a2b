package events

import java.util.concurrent.CompletableFuture

// An event a waiter blocks on; complete(value) completes it once and get() returns the value.
class PendingEvent : CompletableFuture<Any?>()
