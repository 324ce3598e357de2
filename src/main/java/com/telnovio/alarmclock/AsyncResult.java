package com.telnovio.alarmclock;

import android.database.Cursor;

/**
 * Carries either a query cursor or the exception raised instead. Both fields start as null.
 */
public class AsyncResult {
    private Cursor data;
    private Exception exception;

    public Cursor getData() {
        return data;
    }
    public Exception getException() {
        return exception;
    }
    public void setData(Cursor data) {
        this.data = data;
    }
    public void setException(Exception exception) {
        this.exception = exception;
    }
}
