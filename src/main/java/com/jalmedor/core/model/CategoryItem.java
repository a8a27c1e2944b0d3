/*
 * Holds a category name and the game items filed under it; both start empty rather than null, and
 * setItems keeps the caller's list itself, so later changes to that list show here.
 */
package com.jalmedor.core.model;

import java.util.ArrayList;

public class CategoryItem {
    private String category;
    private ArrayList<GameItem> items;

    public CategoryItem() {
        this.category = "";
        this.items = new ArrayList<GameItem>();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<GameItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<GameItem> items) {
        this.items = items;
    }
}
