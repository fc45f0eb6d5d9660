package com.garrivex.image;

/**
 * The tag type of ImageCallback's second imageLoaded; it carries nothing.
 */
public class DownloadImageMode {
}
