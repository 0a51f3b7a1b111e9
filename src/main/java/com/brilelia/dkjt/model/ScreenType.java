/*
 * Two screen orientations; their names also appear in ScreenRes cached image file names.
 */
package com.brilelia.dkjt.model;

public enum ScreenType{
    portrait_2d,
    landscape_2d
}
