package lib.shared.common.core;

/**
 * The app stores a build can target. StoreConfig names the one of this build.
 */
public enum Store {
    GOOGLE,
    AMAZON
}
