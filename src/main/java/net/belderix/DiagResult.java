/*
 * Outcome of one check. The success constructor stores data and leaves error null, and the failure
 * constructor stores the exception and leaves data null; isSuccess tells which one was used.
 */
package net.belderix;

public class DiagResult<T> {
    private final DiagType type;

    private final boolean success;

    private Exception error;

    private T data;

    public DiagResult(DiagType type, T data)
    {
        this.type = type;
        this.success = true;
        this.data = data;
    }

    public DiagResult(DiagType type, Exception exception)
    {
        this.type = type;
        this.success = false;
        this.error = exception;
    }

    public Exception getError()
    {
        return error;
    }

    public T getData()
    {
        return data;
    }

    public DiagType getType()
    {
        return type;
    }

    public boolean isSuccess()
    {
        return success;
    }
}
