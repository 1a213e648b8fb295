package core.common.device.screen.capture;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * The button pair that takes a screenshot on a device.
 */
public enum ScreenshotButtons {
    POWER_VOLUME_DOWN,
    POWER_HOME;

    /**
     * Devices with a hardware home key take a screenshot with power and home, the others with power
     * and volume down.
     *
     * @return The buttons for this device
     */
    public static ScreenshotButtons forDevice() {
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME) ? POWER_HOME : POWER_VOLUME_DOWN;
    }
}
