// A stand-in for androidx.hilt:hilt-work's HiltWorkerFactory, for runs here: the app has no @HiltWorker workers, so every worker takes WorkManager's default construction.
package androidx.hilt.work;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

public final class HiltWorkerFactory extends WorkerFactory {
    @Override
    public ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters) {
        return null;
    }
}
