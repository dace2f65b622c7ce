package com.fenrivo.mmo.common.perks;

/**
 * Perk definition from skills.list: where it shows (viewId, its slot in the category's tree) and
 * in which category; only name and description change after construction, by a translation.
 */
public class Perk {
    private final int id;
    private final int viewId;
    private final String category;
    private String name;
    private String description;

    public Perk(int id, int viewId, String category, String name, String description) {
        this.id = id;
        this.viewId = viewId;
        this.category = category;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public int getViewId() {
        return viewId;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    void translate(String name, String description) {
        this.name = name;
        if (description != null) {
            this.description = description;
        }
    }
}
