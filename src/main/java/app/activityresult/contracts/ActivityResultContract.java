/*
 * Defines a two-way mapping for an activity launch: createIntent turns a typed input into the
 * Intent to start, and parseResult turns the returned code and Intent into a typed output.
 * getSynchronousResult lets a subclass answer without launching anything; the default null means
 * the launch must happen.
 */
package app.activityresult.contracts;

import android.content.Context;
import android.content.Intent;


public abstract class ActivityResultContract<I, O> {

    /**
     * Wraps an immediate answer so that an answer whose value is null differs from the null return
     * meaning "no immediate answer".
     */
    public static final class SynchronousResult<T> {
        private final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }

        public final T getValue() {
            return this.value;
        }
    }

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);

    public ActivityResultContract.SynchronousResult<O> getSynchronousResult(Context context, I input) {
        return null;
    }
}
