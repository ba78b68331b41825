/*
 * Stand-in for the MAT (MobileAppTracker) SDK's MATEventItem (not served here): an item of an
 * event.
 */
package com.mobileapptracker;

public class MATEventItem {

    private final String item;

    public MATEventItem(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }

    @Override
    public String toString() {
        return item;
    }
}
