/*
 * Holds the selected UI theme as an int; setTheme returns the same object so calls can be chained.
 */
package ir.tapsell.tapselldevelopersdk.ui;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Set UiConfig if you want to specify a theme.
 */
public class UiConfig implements NoProguard{

    /**
     * The default has the same value as DARK_THEME, so an untouched config reads as dark.
     */
    public static final int DEFAULT_THEME = 2;
    public static final int LIGHT_THEME = 1;
    public static final int DARK_THEME = 2;

    private int theme = DEFAULT_THEME;

    public int getTheme() {
        return theme;
    }

    public UiConfig setTheme(int theme) {
        this.theme = theme;
        return this;
    }


}
