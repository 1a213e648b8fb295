package appstore;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the app store's billing service (Google Play or Amazon Appstore billing), which
 * can't be had here. It answers as the store answers a user who has paid for nothing: no product is
 * owned, and a purchase fails, as no payment is made. Only a test's own call to setOwned makes it
 * hold a paid product; then a purchase of that product succeeds and a query reports it. Answers come
 * later on the main thread, as the store's do.
 */
public final class AppStore {

    /** Gets the store's answers. */
    public interface Listener {
        void onPurchaseFinished(String productId, boolean paid);

        void onPurchasesQueried(Set<String> ownedProducts);
    }

    private static final Set<String> owned = new HashSet<>();

    private AppStore() {
    }

    /** For tests only: the user has paid for the product, or (false) has not. */
    public static void setOwned(String productId, boolean paid) {
        if (paid) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }

    public static void purchase(final String productId, final Listener listener) {
        final boolean paid = owned.contains(productId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(productId, paid);
            }
        });
    }

    public static void queryPurchases(final Listener listener) {
        final Set<String> products = new HashSet<>(owned);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesQueried(products);
            }
        });
    }
}
