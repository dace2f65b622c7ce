/*
 * A stand-in for the app store's billing service that the half B game and half A's login screen
 * buy through (gdx-pay's PurchaseManager; no store backend is served for this machine). It
 * installs at once and knows no earlier purchases; every purchase it is asked for answers unpaid
 * (a purchase error), so no transaction ever reaches the game or its purchase server, and it has
 * no prices to show.
 */
package standin.store;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class UnpaidStore implements PurchaseManager {
    private PurchaseObserver observer;

    @Override
    public String storeName() {
        return "StandIn";
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (observer != null) {
            observer.handlePurchaseError(new GdxPayException("unpaid: " + identifier));
        }
    }

    @Override
    public void purchaseRestore() {
        if (observer != null) {
            observer.handleRestore(new Transaction[0]);
        }
    }

    @Override
    public Information getInformation(String identifier) {
        return Information.UNAVAILABLE;
    }
}
