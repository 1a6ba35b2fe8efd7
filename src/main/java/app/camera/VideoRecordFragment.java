/*
 * Records short video clips with CameraX into a file path given through fragment arguments, and
 * reports each outcome to a host that implements RecordingListener. onCreate starts binding the
 * back camera's preview and a Recorder-backed VideoCapture, and captureVideo then toggles between
 * starting and stopping a recording. Recording events arrive on the main thread through
 * handleRecordEvent, which starts a one-second timer on Start and, on Finalize, decides whether
 * the clip was saved, failed or discarded. The timer, elapsedSeconds and currentRecording are
 * shared by these paths, and elapsedSeconds goes back to zero only when a Finalize event arrives.
 */
package app.camera;

import ui.viewextensions.ViewExtensionsKt;

import app.binding.CameraPreviewBinding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoRecordFragment extends Fragment {
    private static final String TAG = VideoRecordFragment.class.getSimpleName();
    /**
     * Built once when the class loads: camera and audio on every API level, plus external-storage
     * write on API 28 and below.
     */
    private static final String[] PERMISSIONS;
    static {
        List<String> permissions = new ArrayList<>();

        permissions.addAll(Arrays.asList("android.permission.CAMERA", "android.permission.RECORD_AUDIO"));
        if (Build.VERSION.SDK_INT <= 28) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        PERMISSIONS = permissions.toArray(new String[0]);
    }

    public static final VideoRecordFragment.Factory FACTORY = new VideoRecordFragment.Factory();
    private PreviewView layCameraPreview;
    private String videoPath;
    private boolean recording;
    private int elapsedSeconds;
    /**
     * Upper limit in seconds for the elapsed-time counter; the timer stops ticking once the
     * counter equals it.
     */
    private final int maxDuration = 10;
    private TextView labelTime;
    private Handler handler;
    // Updates the elapsed time label every second until the maximum duration is reached
    private final Runnable timerTask = (Runnable)(new Runnable() {
        @Override
        public void run() {
            if (elapsedSeconds == maxDuration) {
                if (listener != null) {
                    if(listener != null) {
                        listener.onMaxDurationReached();
                    }
                } else if (attachListener()) {
                    if(listener != null) {
                        listener.onMaxDurationReached();
                    }
                }

            } else {
                ++elapsedSeconds;
                // Seconds are taken modulo 60 and padded to two digits, so 5 shows as "00:05"; the
                // minutes are always written as "00".
                long segundos = (long)(elapsedSeconds % 60);
                String segundosStr = (segundos > 9L) ? String.valueOf(segundos) : "0" + segundos;
                labelTime.setText("00:" + segundosStr);

                Handler timerHandler = handler;
                timerHandler.postDelayed((Runnable)this, 1000L);
            }

        }
    });
    private Context mContext;
    private RecordingListener listener;
    private ExecutorService cameraExecutor;
    private Recording currentRecording;
    private VideoCapture<Recorder> videoCapture;
    private CameraPreviewBinding binding;

    /**
     * Returns true only when every entry in PERMISSIONS is granted to the stored context; an unset
     * mContext would fail here.
     */
    private final boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this.mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Static and given the fragment explicitly, this handles the event stream of one recording on
     * the main executor. The file name from captureVideo is carried through so the listener gets
     * it together with the saved path.
     */
    private static final void handleRecordEvent(VideoRecordFragment fragment, String name, VideoRecordEvent videoRecordEvent) {
        if (videoRecordEvent instanceof VideoRecordEvent.Start) {
            Log.d(TAG, "captureVideo: START");
            fragment.recording = true;
            Handler timerHandler = fragment.handler;
            // The first tick is delayed a full second, so elapsedSeconds counts seconds actually
            // recorded.
            timerHandler.postDelayed(fragment.timerTask, 1000L);
        } else {

            if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {

                Log.d(TAG, "captureVideo: END");
                fragment.recording = false;

                Recording finishedRecording;
                if ((finishedRecording = fragment.currentRecording) != null) {
                    // The finished recording is closed and cleared, so the next captureVideo call
                    // starts a new recording instead of stopping this one.
                    finishedRecording.close();
                }

                fragment.currentRecording = null;
                VideoRecordEvent finalizeEvent = videoRecordEvent;
                if (((VideoRecordEvent.Finalize)finalizeEvent).hasError()) {
                    Log.d(TAG, "captureVideo event error?: " + ((VideoRecordEvent.Finalize)finalizeEvent).getError());
                    if(fragment.listener != null) {
                        fragment.listener.onRecordingError();
                    }

                } else {
                    Log.d(TAG, "captureVideo SUCCESS, uri: " + ((VideoRecordEvent.Finalize)finalizeEvent).getOutputResults().getOutputUri());
                    String message;
                    // A clip is only reported as saved if at least one timer tick happened; a stop
                    // within the first second is reported as discarded.
                    if (fragment.elapsedSeconds >= 1) {
                        if (fragment.listener != null) {
                            if(fragment.listener != null) {
                                // The path passed on is the encoded path of the output URI that
                                // the Recorder reports, not the videoPath argument.
                                message = ((VideoRecordEvent.Finalize)finalizeEvent).getOutputResults().getOutputUri().getEncodedPath();
                                fragment.listener.onVideoSaved(message, name);
                            }

                        } else if (fragment.attachListener()) {
                            if(fragment.listener != null) {
                                message = ((VideoRecordEvent.Finalize)finalizeEvent).getOutputResults().getOutputUri().getEncodedPath();
                                fragment.listener.onVideoSaved(message, name);
                            }

                        }
                    } else if (fragment.listener != null) {
                        if(fragment.listener != null) {
                            fragment.listener.onRecordingDiscarded();
                        }

                    } else if (fragment.attachListener()) {
                        if(fragment.listener != null) {
                            fragment.listener.onRecordingDiscarded();
                        }

                    }
                }

                // Reset after every Finalize, whether it succeeded or failed, so the next
                // recording counts from zero.
                fragment.elapsedSeconds = 0;
            }
        }
    }

    /**
     * Never returns false: it either adopts the context as the listener and returns true, or
     * throws a RuntimeException when the context does not implement RecordingListener.
     */
    private final boolean attachListener() {
        if (!(this.mContext instanceof RecordingListener)) {
            String message = this.mContext + " must implement OnVideoFragmentListener";
            throw new RuntimeException(message);
        } else {
            listener = (RecordingListener)this.mContext;
            return true;
        }
    }

    private final void startCamera() {
        Log.d(VideoRecordFragment.TAG, "startCamera");
        // The provider is obtained asynchronously, and the setup runs on the main executor once it
        // is ready.
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this.mContext);
        cameraProviderFuture.addListener(() -> {
            try {
                Object providerObject = cameraProviderFuture.get();
                ProcessCameraProvider cameraProvider = (ProcessCameraProvider)providerObject;

                Preview preview = (new Preview.Builder())
                        .setTargetRotation(0)
                        .setTargetResolution(new Size(320, 240))
                        .build();
                // Reading binding and getViewLifecycleOwner here assumes onCreateView has already
                // run when the provider future completes.
                PreviewView previewView = binding.previewView;
                preview.setSurfaceProvider(previewView.getSurfaceProvider());

                // The Recorder asks for HD quality; videoCapture is assigned before binding, so
                // captureVideo can find it even if binding later fails.
                Recorder recorder = (new Recorder.Builder()).setQualitySelector(QualitySelector.from(Quality.HD)).build();

                videoCapture = VideoCapture.withOutput(recorder);
                CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                try {
                    // Unbinding first lets this method run again, for example after a permission
                    // result, without use cases already being bound.
                    cameraProvider.unbindAll();
                    cameraProvider.bindToLifecycle(getViewLifecycleOwner(), cameraSelector, videoCapture, preview);
                } catch (Exception e) {
                    Log.d(TAG, "Use case binding failed", e);
                }

            } catch (ExecutionException | InterruptedException e) {
                // A failure to get the provider is rethrown unchecked rather than logged, unlike a
                // failure to bind.
                throw new RuntimeException(e);
            }
        }, ContextCompat.getMainExecutor(mContext));
    }

    @SuppressLint({"MissingPermission"})
    public final void captureVideo() {
        Log.d(TAG, "captureVideo");
        VideoCapture<Recorder> capture = videoCapture;
        if (capture == null) {
            return;
        }

        videoCapture = capture;

        if (currentRecording != null) {
            Log.d(TAG, "curRecording: " + currentRecording);
            this.stopTimer();
            // Clearing currentRecording right after stop means a second call starts a new
            // recording instead of stopping this one again.
            currentRecording.stop();
            currentRecording = null;
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("en_US"));
            // The name is built from the current time in yyyyMMdd_HHmmss form with an .mp4 suffix,
            // and is later handed to onVideoSaved.
            String name = dateFormat.format(new Date()) + ".mp4";
            ContentValues contentValues = new ContentValues();
            contentValues.put("_display_name", name);
            contentValues.put("mime_type", "video/mp4");
            if (Build.VERSION.SDK_INT > 28) {
                Context context = this.getContext();
                contentValues.put("relative_path", "Movies/" + (context != null ? ViewExtensionsKt.getAppName(context) : null));
                Log.d(TAG, "Video Path: " + this.videoPath);

            }

            // The output goes to the file given by the VIDEOPATH argument, so the argument has to
            // be set for this line to work.
            File file = new File(videoPath);
            FileOutputOptions.Builder builder = new FileOutputOptions.Builder(file);
            FileOutputOptions mediaStoreOutputOptions = builder.build();

            try {
                PendingRecording pendingRecording = videoCapture.getOutput()
                        .prepareRecording(mContext, mediaStoreOutputOptions)
                        .withAudioEnabled();
                // If preparing or starting throws, the exception is only logged and
                // currentRecording stays null, so the next call tries to start again.
                currentRecording = pendingRecording.start(ContextCompat.getMainExecutor(this.mContext),
                        event -> handleRecordEvent(this, name, event));
                Log.d(TAG, "recording: " + currentRecording);
            } catch (Exception e) {
                Log.d(TAG, "captureVideo e: " + e);
            }

        }
    }

    /**
     * With a recording in progress, stopping it leads to the usual Finalize handling. With none,
     * the listener is told right away that the recording was discarded.
     */
    public final void stopCapture() {
        this.stopTimer();
        Recording recording = this.currentRecording;
        if (recording != null) {
            recording.stop();
        } else {
            if (this.listener != null) {
                if(this.listener != null) {
                    this.listener.onRecordingDiscarded();
                }

            } else if (this.attachListener()) {
                if(this.listener != null) {
                    this.listener.onRecordingDiscarded();
                }

            }

        }
    }

    public final void stopTimer() {
        Handler timerHandler = this.handler;
        // A null token removes every pending callback and message on this handler, including the
        // timer's next tick.
        timerHandler.removeCallbacksAndMessages((Object)null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        if (!(context instanceof RecordingListener)) {
            context = null;
        }

        // The listener is set only if the host implements RecordingListener, and is left null
        // otherwise; later callbacks then go through attachListener.
        listener = (RecordingListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (this.getArguments() != null) {
            Bundle arguments = this.requireArguments();
            this.videoPath = arguments.getString("VIDEOPATH");
        }

        // The Handler is created here in onCreate, so the timer ticks on the thread this method
        // runs on.
        this.handler = new Handler();
        this.cameraExecutor = Executors.newSingleThreadExecutor();
        this.startCamera();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = CameraPreviewBinding.inflate(inflater, container, false);

        this.layCameraPreview = binding.previewView;
        Activity activity = requireActivity();
        // The time label is looked up in the hosting activity's views, not in this fragment's own
        // layout.
        labelTime = (TextView)activity.findViewById(R.id.labelTime);

        layCameraPreview.setVisibility(View.VISIBLE);
        FrameLayout root = this.binding.getRoot();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ExecutorService executor = this.cameraExecutor;
        // Shuts down the single-thread executor created in onCreate.
        executor.shutdown();
    }

    @Override
    public void onDestroyView() {
        // Stopping the timer when the view goes away keeps timerTask from writing to the label
        // after that point.
        this.stopTimer();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(VideoRecordFragment.TAG, "onDetach ");
        // Clearing the listener on detach means any later event has to go through attachListener
        // again.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment removes itself whenever it is paused, so it does not survive a trip to the
        // background.
        this.requireActivity().getSupportFragmentManager().beginTransaction().remove((Fragment)this).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 55, every permission is checked again before the camera is started;
        // otherwise only an error is logged.
        if (requestCode == 55 ) {
            if (hasPermissions()) {
                startCamera();
            } else {
                Log.d(VideoRecordFragment.TAG, "onRequestPermissionsResult: error ");
            }
        }

    }



    public static final class Factory {
        /**
         * Stores the path under VIDEOPATH, which onCreate reads back, and the camera flag under
         * CAMERA_FRONT.
         */
        public final VideoRecordFragment newInstance(String path, boolean cameraFront) {
            VideoRecordFragment fragment = new VideoRecordFragment();
            Bundle args = new Bundle();
            args.putString("VIDEOPATH", path);
            args.putBoolean("CAMERA_FRONT", cameraFront);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The private constructor means the shared FACTORY instance is the one used.
         */
        private Factory() {
        }
    }

    /**
     * Callbacks the hosting context must implement to hear whether a clip was saved, failed, hit
     * the time limit or was discarded.
     */
    public interface RecordingListener {
        void onVideoSaved(String filePath, String name);
        void onRecordingError();
        void onMaxDurationReached();
        void onRecordingDiscarded();
    }
}
