// Stand-in for the Facebook SDK's SessionState: just the states the stand-in Session uses.
package com.facebook;

public enum SessionState {
    OPENED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
