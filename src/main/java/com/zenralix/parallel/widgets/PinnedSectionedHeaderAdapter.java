/*
 * Declares no methods; SectionedRecycleBaseAdapter implements it.
 */
package com.zenralix.parallel.widgets;

public interface PinnedSectionedHeaderAdapter {

}
