package com.ralvavan.dp.reader.layoutelements.slice;

/**
 * Told that a stripe has been given its next state (PartialImageView.changeState).
 */
public interface PartialImageListener {

    /**
     * The new state is not passed; read it from stripe.getNextState().
     */
    void onStripeChanged(PartialImageView stripe);
}
