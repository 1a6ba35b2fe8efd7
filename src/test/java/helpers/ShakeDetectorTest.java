/*
 * Feeds ShakeDetector accelerometer events and uses real sleeps for the pauses, recording each
 * count the listener reports.
 */
package helpers;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** A shake is a jolt over 2.7 g; jolts within 500 ms count once; 3 s without one starts the count again. */
@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

    @Test
    public void countsJoltsOverTheThresholdAndRestartsAfterAPause() throws InterruptedException {
        List<Integer> counts = new ArrayList<>();
        ShakeDetector detector = new ShakeDetector();
        detector.setOnShakeListener(counts::add);
        // Events: 2.6 g is below the threshold and ignored; the first 2.8 g gives 1; the second
        // comes within 500 ms and adds nothing; after 600 ms the count is 2; after a 3.1 s pause
        // it starts again at 1.
        detector.onSensorChanged(event(2.6f));
        detector.onSensorChanged(event(2.8f));
        detector.onSensorChanged(event(2.8f));
        Thread.sleep(600);
        detector.onSensorChanged(event(2.8f));
        Thread.sleep(3100);
        detector.onSensorChanged(event(2.8f));
        assertEquals(List.of(1, 2, 1), counts);
    }

    /**
     * The whole acceleration lies on the z axis, with g converted to m/s² by standard gravity, so
     * the event's magnitude is exactly g gravities.
     */
    private static SensorEvent event(float g) {
        return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                new float[] {0f, 0f, g * 9.80665f}).build();
    }
}
