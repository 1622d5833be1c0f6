package com.fenrara.smoothie.lib;

/**
 * A list view whose items are loaded asynchronously through an {@link ItemLoader}.
 *
 * @see com.fenrara.smoothie.lib.AsyncListView
 */
public interface AsyncAbsListView {

    /**
     * Supplies the loader that fetches item content asynchronously.
     */
    void setItemManager(ItemLoader manager);

}
