/*
 * Sticker source kind; GIPHY makes GiphyAssetsManager load the saved folder.
 */
package com.obmedex.proads.giphy.mementos;

public enum GiphyType {
    GIPHY
}
