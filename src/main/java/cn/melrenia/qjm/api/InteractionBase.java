package cn.melrenia.qjm.api;

/**
 * An answer of the service on a reader's interaction: whether it was taken, and its message.
 */
public abstract class InteractionBase {
    /**
     * Set by a subclass's parse; false and null until then.
     */
    protected boolean success;
    protected String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
