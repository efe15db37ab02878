package com.zenralix.pslocker;

/**
 * Holds no members; its numbered listener classes carry the callbacks.
 */
public final class AdCallbacks {
}
