package exceptions;

/**
 * A page of media that could not be read.
 */
public class LoadException extends Exception {

    public LoadException(Throwable cause) {
        // The message is the cause's own message. A null cause throws a NullPointerException here.
        super(cause.getMessage(), cause);
    }

    public static LoadException wrap(Throwable cause) {
        return new LoadException(cause);
    }
}
