/*
 * Carries the outcome of some work as a value or an exception, each null until its setter is
 * called.
 */
package com.telnovio.alarmclock;

public class AsyncResult<D> {
    private D data;
    private Exception exception;

    public D getData() {
        return data;
    }
    public Exception getException() {
        return exception;
    }
    public void setData(D data) {
        this.data = data;
    }
    public void setException(Exception exception) {
        this.exception = exception;
    }
}
