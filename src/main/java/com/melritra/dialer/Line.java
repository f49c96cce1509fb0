/*
 * Adds a hold flag to Session; InCallActivity clears it on hang-up.
 */
package com.melritra.dialer;

public class Line extends Session {
    private boolean holdState;

    public boolean getHoldState() {
        return holdState;
    }

    public void setHoldState(boolean holdState) {
        this.holdState = holdState;
    }
}
