package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

/**
 * Told when the store account of this device is unlinked.
 */
public interface KioskKitConnectionListener
{
    /**
     * Gets the controller together with the error.
     */
    void onAccountUnlinked(KioskKitController controller, ConnectionError error);
}
