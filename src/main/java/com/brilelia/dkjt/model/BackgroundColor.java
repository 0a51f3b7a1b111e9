/*
 * Holds a background choice as either a transparent flag or an opaque color string; the two
 * factories build each kind, and equality and hashing follow the same split.
 */
package com.brilelia.dkjt.model;

public class BackgroundColor {
    public boolean isTransparent;
    public String colorString;

    public BackgroundColor(String colorString) {
        this.colorString  = colorString;
        this.isTransparent = false;
    }

    public static BackgroundColor getTransparent() {
        // Transparent values carry a null color string, and equals and hashCode ignore the string
        // once the flag is set.
        BackgroundColor backgroundColor = new BackgroundColor(null);
        backgroundColor.isTransparent = true;
        return backgroundColor;
    }

    public static BackgroundColor getDefaultBackgroundColor() {
        return new BackgroundColor("#ffffff");
    }

    @Override
    public String toString() {
        return "BackgroundColor{" +
                "isTransparent=" + isTransparent +
                ", colorString='" + colorString + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        BackgroundColor obj = (BackgroundColor)o;
        if (obj.isTransparent != this.isTransparent)
            return false;
        // Two transparent values are equal whatever their strings, while opaque ones need matching
        // non-null strings, so two opaque values with null strings are unequal.
        return this.isTransparent || (obj.colorString != null && this.colorString != null && obj.colorString.equals(this.colorString));
    }

    /**
     * Agrees with equals: every transparent value hashes alike, an opaque one by its color string.
     */
    @Override
    public int hashCode() {
        return isTransparent || colorString == null ? 0 : colorString.hashCode();
    }
}
