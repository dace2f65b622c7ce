/*
 * Holds the four strings of one promoted game, fixed at construction and only read afterwards.
 */
package com.solsadex.android.util;

/**
 * One game of the cross-promotion (games.list, RemoteConfiguration's "promo" section).
 */
public class GamePromo {
    private final String description;
    private final String logoUrl;
    private final String packageName;
    private final String name;

    /**
     * Arguments run description, logo URL, package name, then name; each is stored as given, with
     * no check.
     */
    public GamePromo(String description, String logoUrl, String packageName, String name) {
        this.description = description;
        this.logoUrl = logoUrl;
        this.packageName = packageName;
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}
