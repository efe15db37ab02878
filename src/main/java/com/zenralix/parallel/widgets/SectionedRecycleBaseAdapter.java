/*
 * Flattens sections into one RecyclerView list in which each section is a header followed by its
 * rows. Subclasses report section and row counts, ids and binding. The adapter maps each flat
 * position to a section and an index by walking the sections in order, and stores counts and
 * results in SparseArrays. An observer registered on attach empties those caches. The final
 * methods getItemId, getItemViewType and onBindViewHolder all go through this mapping. With rows
 * [2, 3], position 0 is the header of section 0, positions 1–2 are its rows, position 3 is the
 * header of section 1, and positions 4–6 are its rows.
 */
package com.zenralix.parallel.widgets;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

public abstract class SectionedRecycleBaseAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> implements PinnedSectionedHeaderAdapter {

    /**
     * Both defaults are 0, so headers and rows share one view type unless a subclass overrides
     * getHeaderViewType or getRowViewType.
     */
    private static int headerViewType = 0;
    private static int rowViewType = 0;
    /**
     * Lookups are filled on first use, and cleared when the adapter is told that its data set
     * changed or that items were inserted, removed or moved.
     */
    private SparseArray<Integer> sectionIndexCache = new SparseArray<Integer>();
    /**
     * itemIndexCache is keyed by flat position; sectionLengthCache is keyed by section.
     */
    private SparseArray<Integer> itemIndexCache = new SparseArray<Integer>();
    private SparseArray<Integer> sectionLengthCache = new SparseArray<Integer>();
    protected int pinnedPosition = -1;
    private int sectionCountCache = -1;

    private RecyclerView.AdapterDataObserver cacheCleaner;

    /**
     * Registered after the list's own observer, so subclasses can still set stable ids first.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The observer is built and registered only on the first attach and stays registered
        // afterwards, so reattaching adds no second observer.
        if (cacheCleaner == null) {
            cacheCleaner = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    sectionIndexCache.clear();
                    itemIndexCache.clear();
                    sectionLengthCache.clear();
                    sectionCountCache = -1;
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    onChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    onChanged();
                }
            };
            registerAdapterDataObserver(cacheCleaner);
        }
    }

    @Override
    public final long getItemId(int position) {

        // For a header position the index is -1. With rows [2, 3], position 3 gives section 1 and
        // index -1.
        int section = getSectionForPosition(position);
        int indexInSection = getItemIndexInSection(position);

        return getItemIdForPosition(section, indexInSection);
    }

    @Override
    public final int getItemViewType(int position) {

        return isSectionHeaderPosition(position) ? getHeaderViewType(getSectionForPosition(position)) :
                getRowViewType(getSectionForPosition(position), getItemIndexInSection(position));
    }

    /**
     * Each section takes its row count plus one. With rows [2, 3], position 4 passes section 0
     * (positions 0–2), then falls in section 1 (positions 3–6). A position past the end returns 0
     * and is not cached.
     */
    private int getSectionForPosition(int pos) {

        Integer section = sectionIndexCache.get(pos);
        if (section == null) {
            int count = 0;
            for (int currentSection = 0; currentSection < getCachedSectionCount(); currentSection++) {
                int sectionLength = getCachedItemCount(currentSection) + 1;
                if (pos >= count && pos < count + sectionLength) {
                    sectionIndexCache.put(pos, currentSection);
                    return currentSection;
                }
                count += sectionLength;
            }
        } else {
            return section;
        }

        return 0;
    }

    private int getItemIndexInSection(int pos) {

        Integer index = itemIndexCache.get(pos);
        if (index == null) {
            int count = 0;
            for (int currentSection = 0; currentSection < getCachedSectionCount(); currentSection++) {
                int sectionLength = getCachedItemCount(currentSection) + 1;
                if (pos >= count && pos < count + sectionLength) {
                    // The minus one skips the header. Position 4 gives 4 - 3 - 1 = 0, and the
                    // header at position 3 gives -1.
                    int currentIndex = pos - count - 1;
                    itemIndexCache.put(pos, currentIndex);
                    return currentIndex;
                }
                count += sectionLength;
            }
        } else {
            return index;
        }

        return 0;
    }

    /**
     * A position is a header when it equals the start of some section. Positions past the last
     * section return false.
     */
    private boolean isSectionHeaderPosition(int pos) {

        boolean isSectionHeaderPosition = false;

        int count = 0;
        for (int currentSection = 0; currentSection < getCachedSectionCount(); currentSection++) {
            if (pos == count) {
                return true;

            } else if (pos < count) {
                return false;
            }

            count = count + getCachedItemCount(currentSection) + 1;
        }

        return isSectionHeaderPosition;
    }

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int section);

    public int getRowViewType(int section, int row) {
        return rowViewType;
    }

    public int getHeaderViewType(int section) {
        return headerViewType;
    }

    public abstract long getItemIdForPosition(int section, int position);

    public abstract void bindSectionHeader(VH holder, int position);

    public abstract void bindItem(VH holder, int section, int position);

    @Override
    public final void onBindViewHolder(VH holder, int position) {

        boolean isSectionHeader = isSectionHeaderPosition(position);
        int sectionIndex = getSectionForPosition(position);

        if (isSectionHeader) {
            // A header is bound with its section index, not its flat position.
            bindSectionHeader(holder, sectionIndex);

        } else {
            bindItem(holder, sectionIndex, getItemIndexInSection(position));
        }
    }

    /**
     * The subclass is asked once per section, and the answer is reused until the observer clears
     * the cache.
     */
    protected final int getCachedItemCount(int section) {

        Integer count = sectionLengthCache.get(section);
        if (count != null) {
            return count;
        }

        int itemCount = getItemCountInSection(section);
        sectionLengthCache.put(section, itemCount);

        return itemCount;
    }

    /**
     * -1 means not yet asked. After the first call, getSectionCount is called again only after a
     * data change.
     */
    protected final int getCachedSectionCount() {

        if (sectionCountCache >= 0) {
            return sectionCountCache;
        }

        sectionCountCache = getSectionCount();

        return sectionCountCache;
    }
}
