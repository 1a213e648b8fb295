package lib.shared.common.core.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler on the main thread that can be paused with its screen. Messages that arrive while it is
 * paused are kept when storeMessage accepts them (the others are dropped) and handled on resume.
 */
public abstract class ScrabbleGoHandler extends Handler {
    private final List<Message> pending = new ArrayList<>();
    private boolean paused = false;

    public ScrabbleGoHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Keep messages from now on instead of handling them.
     */
    public final void pause() {
        paused = true;
    }

    /**
     * Handle messages again, starting with the ones kept while paused, in their order.
     */
    public final void resume() {
        paused = false;
        while (!pending.isEmpty()) {
            sendMessage(pending.remove(0));
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!paused) {
            processMessage(msg);
        } else if (storeMessage(msg)) {
            // The looper recycles msg once this returns, so a copy is kept
            pending.add(Message.obtain(msg));
        }
    }

    /**
     * Handle a message while the handler runs.
     *
     * @param msg   The message
     */
    protected abstract void processMessage(Message msg);

    /**
     * Decide whether a message that arrives while paused is kept for resume.
     *
     * @param msg   The message
     *
     * @return True to keep it
     */
    protected abstract boolean storeMessage(Message msg);
}
