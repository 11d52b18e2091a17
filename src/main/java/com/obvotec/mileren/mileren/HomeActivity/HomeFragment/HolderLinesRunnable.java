/*
 * Shares five lines between an item's title and its description: a description of 1, 2 or 3 lines
 * leaves the title 4, 3 or 2 lines. For any other count, the title drops to 1 line only when the
 * description's maxLines is 4. TextView.getLineCount reports 0 before layout, which also lands in
 * that last branch.
 */
package com.obvotec.mileren.mileren.HomeActivity.HomeFragment;

final class HolderLinesRunnable implements Runnable {
	final HorizontalItemAdapter.ItemHolder holder;
	
	HolderLinesRunnable(HorizontalItemAdapter.ItemHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public final void run() {

		if (this.holder.getDescriptionView().getLineCount() == 1) {
			this.holder.getTitleView().setMaxLines(4);
		} else if (this.holder.getDescriptionView().getLineCount() == 2) {
			this.holder.getTitleView().setMaxLines(3);
		} else if (this.holder.getDescriptionView().getLineCount() == 3) {
			this.holder.getTitleView().setMaxLines(2);
		} else {
			if (this.holder.getDescriptionView().getMaxLines() == 4) {
				this.holder.getTitleView().setMaxLines(1);
			}
		}

	}
}
