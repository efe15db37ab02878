package com.taltevel.ads.internal.track.business;

/** Marks a class whose fields are written out by name, so they keep their names. */
public interface JSONConstants {
}
