// Local stand-in for the Giphy SDK 2.x content types: only the GIF type is used.
package com.giphy.sdk.ui;

public enum GPHContentType {
    gif
}
