package torvirix;

/**
 * Marks a class that adapts one of the public request models.
 */
public interface ModelAdapter<T> {
}
