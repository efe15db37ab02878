package com.zenralix.parallel.utility;

/**
 * Marks classes whose names and members shrinking must keep.
 */
public interface EscapeProguard {
}
