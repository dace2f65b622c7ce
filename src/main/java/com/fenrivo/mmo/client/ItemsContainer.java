package com.fenrivo.mmo.client;

/**
 * Holds item views and is told when one of them is clicked.
 */
public interface ItemsContainer {
    void itemClicked(ItemView itemView);
}
