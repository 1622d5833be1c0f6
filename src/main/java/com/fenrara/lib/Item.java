/*
 * Side-menu items, each carrying an integer code from 100 to 105 that value() returns.
 */
package com.fenrara.lib;

public enum Item {
    ITEM_MY_PROFILE(100), ITEM_MY_PHOTO(101), ITEM_MY_ATTENTION(102),ITEM_MY_SETTING(103),ITEM_MY_FEEDBACK(104),ITEM_MY_SHARE(105);

    private int key;

    private Item(Integer key) {
        this.key = key;
    }

    public int value() {
        return key;
    }
}
