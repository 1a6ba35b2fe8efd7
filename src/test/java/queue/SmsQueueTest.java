/*
 * Drives SmsQueue against Robolectric's shadow SmsManager, with the test acting as the radio by
 * broadcasting the sent report itself.
 */
package queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

/** The SMS fallback sends one message at a time, the next once the radio reports the previous one. */
@RunWith(RobolectricTestRunner.class)
public class SmsQueueTest {

    @Test
    public void nextMessageWaitsForTheSentReport() {
        ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
        // The 7 matches the SENT_7 action broadcast below; that broadcast is what releases the
        // second message.
        SmsQueue queue = new SmsQueue(7);
        queue.enqueue(Arrays.asList("first", "second"), "5551234", false);
        assertEquals("first", radio.getLastSentTextMessageParams().getText());
        // The count includes the message in flight: 2 right after the first send, 1 once the
        // second is out.
        assertEquals(2, queue.size());

        // setPackage makes the broadcast explicit to this app, and idling the main looper delivers
        // it before the checks run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("queue.SmsQueue.SENT_7")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", radio.getLastSentTextMessageParams().getText());
        assertEquals("5551234", radio.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(1, queue.size());
    }
}
