/*
 * Empty final class with no members, holding no state or behaviour.
 */
package com.zenralix.pslocker;

public final class AdPlaceholder {
}
