/*
 * Suspends for 500 ms without blocking the thread, then calls captureVideo on the given fragment.
 */
package com.renvatro.android.smartpanicsNG.features.talerts

import app.camera.VideoRecordFragment as VideoRecordingFragment
import kotlinx.coroutines.delay

suspend fun VideoRecordingDelay(videoFragment: VideoRecordingFragment) {
    delay(500);
    videoFragment.captureVideo()
}
