/*
 * Holds a title string, set once by the package-private constructor.
 */
package com.fenrara.lib;

public class Category {
    String mTitle;

    Category(String title) {
        mTitle = title;
    }
}
