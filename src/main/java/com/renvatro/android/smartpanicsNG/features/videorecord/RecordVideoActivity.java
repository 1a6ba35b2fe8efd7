/*
 * Records a short clip from the back camera to the path given in the intent's PATH extra. onCreate
 * builds the preview and the record button, and onResume opens and configures the back camera. The
 * button toggles between two actions: preparing and starting a MediaRecorder bound to that camera,
 * and stopping it. While recording, a one-second Timer drives an on-screen 00:ss counter. The
 * camera and recorder are shared fields: the recorder borrows the camera after it is unlocked, and
 * releaseRecorder relocks it. onBackPressed and onPause release the recorder before the camera.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import app.camera.CameraPreview;

import com.renvatro.android.smartpanicsNG.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordVideoActivity extends Activity implements MediaRecorder.OnInfoListener {

    static final String TAG = RecordVideoActivity.class.getSimpleName();
    private Camera camera;
    private LinearLayout previewContainer;
    private Context context;
    private CameraPreview preview;
    private boolean frontFacing = false;
    private AppCompatButton recordButton;
    private TextView timerText;
    private ImageView recordIndicator;
    private MediaRecorder mediaRecorder;
    private Timer timer;
    /**
     * Seconds elapsed in the current clip. Both the reset and the timer's increments run on the UI
     * thread.
     */
    int seconds = 0;
    /**
     * True from a start click until stopRecording. It decides what the next click does.
     */
    boolean recording = false;
    /**
     * Output file path taken from the PATH extra and handed to the recorder in prepareRecorder.
     */
    String outputPath;

    View.OnClickListener recordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The same button both starts and stops recording; the recording flag chooses which.
            if (recording) {
                // stop recording
                stopRecording();

            } else {
                if (!prepareRecorder()) {
                    Toast.makeText(RecordVideoActivity.this, R.string.msg_failure_media_recorder, Toast.LENGTH_LONG).show();
                    RecordVideoActivity.this.finish();

                }

                // start() and the UI switch (stop icon, blinking indicator, counter) run together
                // in one runnable. If start() throws, the remaining UI changes are skipped.
                RecordVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //notify user and start recording
                            mediaRecorder.start();
                            timerText.setVisibility(View.VISIBLE);
                            recordButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(RecordVideoActivity.this, R.drawable.ic_stop_circle_filled_24dp), null, null);

                            Animation startAnimation = AnimationUtils.loadAnimation(RecordVideoActivity.this, R.anim.blink);
                            recordIndicator.setVisibility(View.VISIBLE);
                            recordIndicator.startAnimation(startAnimation);

                            seconds = 0;
                            updateTimerText();

                            timer = new Timer();
                            // The first tick comes after 1000 ms and the next ones every 1000 ms.
                            // Each tick posts back to the UI thread because TimerTask runs on the
                            // timer's own thread, and views may only be touched from the UI
                            // thread.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    RecordVideoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            seconds++;
                                            updateTimerText();

                                        }
                                    });

                                }
                            }, 1000, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


                // notify that user is currently recording
                recording = true;
            }
        }
    };

    private int findBackCamera() {
        // Stays -1 when no back-facing camera exists. openCamera treats -1 as "open nothing".
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                frontFacing = false;
                break;
            }
        }
        return cameraId;
    }

    private boolean hasCamera(Context context) {
        if (context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            //there is a camera on this device
            return true;
        } else {
            //no camera on this device
            return false;
        }
    }

    /**
     * Builds a recorder on the opened camera. MediaRecorder requires its calls in order: camera
     * and sources, then output format, then size and encoders, then prepare; calling them out of
     * order throws. On any exception the half-built recorder is released, the camera is relocked,
     * and false is returned.
     */
    private boolean prepareRecorder() {
        try {
            //Prepare to record
            mediaRecorder = new MediaRecorder();

            //Unlock and assign to the recorder
            camera.unlock();
            // The camera was unlocked just above so the recorder can take it over. releaseRecorder
            // relocks it afterwards.
            mediaRecorder.setCamera(camera);

            //Set up recorder settings
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            //Set output


            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoSize(320, 240);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Each clip is capped at 10000 ms. Reaching the cap fires onInfo, which stops
            // recording and finishes the activity, so the counter stops at 00:10.
            mediaRecorder.setMaxDuration(10000);
            mediaRecorder.setOutputFile(outputPath);

            mediaRecorder.setOnInfoListener(this);

            //Now lets prepare the recorder
            mediaRecorder.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            return false;
        }
    }

    private void updateTimerText() {
        // Single digits are zero-padded: 7 gives "00:07" and 10 gives "00:10". The minutes part is
        // fixed at 00, which is enough for a clip capped at 10 seconds.
        timerText.setText("00:" + (seconds > 9 ? seconds : "0" + seconds));
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            // Nulling the field makes repeated calls no-ops, and lets onResume see that the camera
            // needs reopening.
            camera = null;
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // The recorder is reset, then released. The camera is relocked only after that, since
            // it was unlocked for recording. Nulling the field makes later calls no-ops.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * The activity always finishes, even if stop() throws. MediaRecorder.stop() throws when no
     * valid data was captured, for example on a clip stopped right after starting. In that case
     * RESULT_OK is not set.
     */
    private void stopRecording() {
        if (timer != null) {
            // The timer is cancelled first so no further tick updates the counter.
            timer.cancel();
        }
        try {
            recordIndicator.clearAnimation();
            mediaRecorder.stop();  // stop the recording
            releaseRecorder(); // release the MediaRecorder object
            recording = false;
            setResult(RESULT_OK);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    public void openCamera() {
        //Open the back facing camera
        int cameraId = findBackCamera();
        // Opens a camera only when a back camera was found; otherwise camera stays null.
        if (cameraId >= 0) {
            camera = Camera.open(cameraId);
            // Display rotation and saved rotation are both set to 90 degrees for portrait use,
            // matching the recorder's 90-degree orientation hint.
            camera.setDisplayOrientation(90);

            Camera.Parameters params = camera.getParameters();
            params.set("orientation", "portrait");
            params.setRotation(90);
            params.set("rotation", 90);
            camera.setParameters(params);

            // The preview was built in setupViews before any camera was open, so it receives the
            // newly opened camera here.
            preview.restartPreview(camera);
        }
    }

    public void setupViews() {
        previewContainer = findViewById(R.id.camera_preview_container);
        // camera is still null here, because onCreate runs before onResume opens it.
        preview = new CameraPreview(context, camera);
        previewContainer.addView(preview);
        recordButton = findViewById(R.id.button_capture);
        recordButton.setOnClickListener(recordClickListener);
        recordButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.ic_videocam_24px), null, null);
        timerText = findViewById(R.id.chronometer);
        timerText.setVisibility(View.GONE);
        recordIndicator = findViewById(R.id.recording_indicator);
    }

    /**
     * The recorder is stopped and released before the camera. Errors from stop() are swallowed so
     * back navigation always goes through.
     */
    @Override
    public void onBackPressed() {
        if (timer != null) {
            timer.cancel();
        }
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseRecorder();
        releaseCamera();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        Log.d(TAG, "onCreate");
        // Keeps the screen on so it does not sleep during a recording.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        outputPath = getIntent().getStringExtra("PATH");
        setupViews();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the max-duration notification is handled; all other info codes are ignored.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            this.stopRecording();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A live recorder is stopped first, which also finishes the activity. The release calls
        // below then free whatever is left.
        if (mediaRecorder != null) {
            stopRecording();
        }
        releaseRecorder();
        releaseCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Stop app if we cant find a camera in the device
        if (!hasCamera(context))
            finish();

        //Open back facing camera if we have a camera
        if (camera == null) {
            // onPause released the camera, so it is reopened on each resume.
            releaseCamera();
            openCamera();
        }
    }
}
