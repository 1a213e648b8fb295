/*
 * Checks that ScrabbleGoHandler, while paused, keeps only the messages its storeMessage accepts,
 * and that on resume it passes them to processMessage in the order they were sent, each with its
 * Bundle still readable.
 */
package lib.shared.common.core.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScrabbleGoHandlerTest {

    @Test
    public void keepsAcceptedMessagesWhilePausedAndHandlesThemWithTheirDataOnResume() {
        final List<String> handled = new ArrayList<>();
        ScrabbleGoHandler handler = new ScrabbleGoHandler() {
            @Override
            protected void processMessage(Message msg) {
                handled.add(msg.what + ":" + msg.getData().getString("result"));
            }

            @Override
            protected boolean storeMessage(Message msg) {
                // Refuses message 2, which is therefore never handled, not even after resume.
                return msg.what != 2;
            }
        };

        // Paused before anything is sent, so none of the three messages reaches processMessage on
        // delivery.
        handler.pause();
        for (int what = 1; what <= 3; what++) {
            Message msg = Message.obtain(handler, what);
            Bundle data = new Bundle();
            data.putString("result", "r" + what);
            msg.setData(data);
            handler.sendMessage(msg);
        }
        // Delivers all three messages to the paused handler; processMessage must see none of them.
        shadowOf(getMainLooper()).idle();
        assertTrue(handled.isEmpty());

        handler.resume();
        shadowOf(getMainLooper()).idle();
        // Messages 1 and 3 come back in order with their data, r1 and r3; message 2 is gone.
        assertEquals(List.of("1:r1", "3:r3"), handled);
    }
}
