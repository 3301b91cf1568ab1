package listeners;

/** The owner of a listener source. */
public final class ListenerHost {}
