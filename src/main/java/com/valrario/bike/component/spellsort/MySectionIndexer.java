package com.valrario.bike.component.spellsort;

import android.widget.SectionIndexer;

/**
 * Section index over a list sorted by section: counts[i] rows belong to sections[i], so section i
 * starts after the rows of all sections before it.
 */
public class MySectionIndexer implements SectionIndexer {

	private final String[] mSections;
	private final int[] mPositions;
	private final int[] mCounts;
	private final int mCount;

	public MySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mCounts = counts;
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * -1 for a section out of range or without rows.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length || mCounts[section] == 0) {
			return -1;
		}
		return mPositions[section];
	}

	/**
	 * A position past the end counts as the last row; with no rows at all this is section 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		position = Math.min(position, mCount - 1);
		for (int i = mPositions.length - 1; i >= 0; i--) {
			if (mCounts[i] > 0 && position >= mPositions[i]) {
				return i;
			}
		}
		return 0;
	}
}
