/*
 * Unchecked exception carrying only a message, thrown by the Assert guards.
 */
package hdz.base;

/**
 * 断言异常
 */
public class AssertException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AssertException(String message) {
        super(message);
    }
}
