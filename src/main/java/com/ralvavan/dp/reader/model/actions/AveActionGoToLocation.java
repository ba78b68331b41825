/*
 * Action description for type 834, built by the factory from "834" or "goToLocation". It adds a
 * location string and a location type, both null until set.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionGoToLocation extends AveActionDescription {

    private String _location;
    private String _locationType;

    public AveActionGoToLocation() {
        super(AveActionDescription.ACTION_TYPE_GOTO_LOCATION);
    }

    public void setLocation(String location) {
        this._location = location;
    }

    public String getLocation() {
        return _location;
    }

    public void setLocationType(String locationType) {
        this._locationType = locationType;
    }

    public String getLocationType() {
        return _locationType;
    }
}
