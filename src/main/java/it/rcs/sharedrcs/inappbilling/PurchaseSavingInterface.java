package it.rcs.sharedrcs.inappbilling;

/**
 * The outcome of saving one purchase to the server.
 */
public interface PurchaseSavingInterface {
    void onSuccess();

    void onError();
}
