package com.zenralix.pslocker;

import java.io.Serializable;

/**
 * The lock-screen activity as its pages see it.
 */
public interface LockScreenActivity extends PageHost, Serializable {
}
