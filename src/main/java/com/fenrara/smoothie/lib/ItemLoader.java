package com.fenrara.smoothie.lib;

import android.view.View;
import android.widget.Adapter;

/**
 * Fills the content of a list row asynchronously.
 *
 * @param <Params> what a row needs to load, taken from the adapter
 * @param <Result> what is loaded
 */
public abstract class ItemLoader<Params, Result> {

	public abstract void displayItem(View itemView, Params item);

	public abstract Params getItemParams(Adapter adapter, int position);
}
