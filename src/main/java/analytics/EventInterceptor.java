package analytics;

// Marks an object the frontend hands each event to before logging it.
public interface EventInterceptor {
}
