package com.ralvavan.dp.kioskkit.listener;


/**
 * Told once the kiosk kit is initialized.
 */
public interface OnKioskKitInitializedListener
{
    /**
     * Both request classes in this package send their request whatever this flag says.
     */
    void onKioskKitInitialized(boolean isAlreadyInitialized);
}
