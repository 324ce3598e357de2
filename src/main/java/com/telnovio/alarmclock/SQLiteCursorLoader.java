package com.telnovio.alarmclock;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
* A loader for querying a SQLiteDatabase.
*/
public abstract class SQLiteCursorLoader extends AsyncTaskLoader<AsyncResult<Cursor>> {
   private AsyncResult<Cursor> mResult;

   public SQLiteCursorLoader(Context context) {
       super(context);
   }

   protected abstract Cursor loadCursor();

   private void releaseResources(AsyncResult<Cursor> cursorResult) {
       // given that we can't guarantee whether onLoadComplete or onLoadCanceled will be called
       // first, we have to be able to close the cursor in either case
       if (cursorResult != null && cursorResult.getData() != null
              && !cursorResult.getData().isClosed()) {
           cursorResult.getData().close();
       }
   }

   @Override
   public AsyncResult<Cursor> loadInBackground() {
       AsyncResult<Cursor> cursorResult = new AsyncResult<Cursor>();

       Cursor cursor = null;
       try {
           cursor = loadCursor();
       } catch (Exception e) {
           cursorResult.setException(e);
       }

       cursorResult.setData(cursor);

       return cursorResult;
   }

   @Override
   public void onCanceled(AsyncResult<Cursor> cursorResult) {
       releaseResources(cursorResult);
   }

   @Override
   public void deliverResult(AsyncResult<Cursor> newCursorResult) {
       if (isReset()) {
           // An async query came in while the loader is reset
           releaseResources(newCursorResult);
           return;
       }

       // The old cursor is closed only after the new one has been delivered, and never when it is
       // the same object.
       AsyncResult<Cursor> oldResult = mResult;
       mResult = newCursorResult;

       if (isStarted()) {
           super.deliverResult(newCursorResult);
       }

       if (oldResult != newCursorResult) {
           releaseResources(oldResult);
       }
   }

   @Override
   protected void onStartLoading() {
       // A cached result is delivered again immediately. A new load runs only when the content
       // changed or nothing has been cached yet.
       if (mResult != null) {
           deliverResult(mResult);
       }

       if (takeContentChanged() || mResult == null) {
           forceLoad();
       }
   }

   @Override
   protected void onStopLoading() {
       // Attempt to cancel the current load task if possible.
       cancelLoad();
   }

   @Override
   protected void onReset() {
       super.onReset();

       onStopLoading();

       // Closes and drops the cached cursor, so that a start after the reset loads again.
       releaseResources(mResult);
       mResult = null;
   }
}
