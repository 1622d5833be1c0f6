/*
 * Lets a component accept an OnPanelItemClick handler for its panel items.
 */
package com.fenrara.listener;

public interface SetOnPanelItemClick {
    void setOnPanelItemClick(OnPanelItemClick onPanelItemClick);
}
