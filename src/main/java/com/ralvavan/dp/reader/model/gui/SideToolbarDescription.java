package com.ralvavan.dp.reader.model.gui;

import android.view.Gravity;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class SideToolbarDescription {

    /**
     * Only LEFT exists. decodeSide returns LEFT for any input, and the gravity equivalent is
     * always Gravity.LEFT.
     */
    public enum Side {

        LEFT(1);

        private int _value;

        Side(int parameterValue) {
            _value = parameterValue;
        }

        public final int getRawValue() {
            return _value;
        }

        public final int getGravityEquivalent() {
            switch (this) {
                case LEFT:
                    return Gravity.LEFT;
            }
            return Gravity.LEFT;
        }

        public static Side decodeSide(int parameterValue) {
            return Side.LEFT;
        }
    }

    /** Dimension (en dp) de la side view. */
    public int _dpSize;

    /** Côté sur lequel apparaît la side view. */
    public Side _side = Side.LEFT;

    /** Couleur du fond quand la side view n'est pas vide. */
    public int _backgroundColor = 0xFF293E62;

    /** Views à afficher dans la side view. */
    public List<LayoutElementDescription> _layoutElements = new ArrayList<LayoutElementDescription>();

}
