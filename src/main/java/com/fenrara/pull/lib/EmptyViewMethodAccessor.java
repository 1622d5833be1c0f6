package com.fenrara.pull.lib;

import android.view.View;

/**
 * Implemented by a refreshable list so the wrapper can place its empty view and still reach the
 * list's own setEmptyView.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Routed to the wrapper, which places the empty view next to the list.
	 */
	void setEmptyView(View emptyView);

	/**
	 * Calls the list's own setEmptyView.
	 */
	void setEmptyViewInternal(View emptyView);
}
