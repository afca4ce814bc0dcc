package cn.melrenia.qjm;

/**
 * An error of the app's own: a failed request, an answer that could not be read.
 */
public class AppException extends Exception {

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * An AppException is returned as it is, so wrapping twice does not nest. Anything else keeps
     * its message and becomes the cause.
     */
    public static AppException wrap(Throwable e) {
        if (e instanceof AppException) {
            return (AppException) e;
        }
        return new AppException(e.getMessage(), e);
    }
}
