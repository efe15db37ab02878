package com.zenralix.pslocker;

/** An ad object that lets go of its network ad. */
public interface Refreshable {
    void refresh();
}
