package unnamed;

/**
 * Exception thrown by the feed parser when the XML cannot be read.
 */
public class NestedException extends Exception {
}
