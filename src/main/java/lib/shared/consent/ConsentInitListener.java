package lib.shared.consent;

/**
 * Told when ConsentManager is ready, after the screen that made it has finished onCreate.
 */
public interface ConsentInitListener {
    void onInitializationComplete();
}
