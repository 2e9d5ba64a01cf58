/*
 * A fixed set of modules, each with a numeric id and a lowercase string key. getByString maps a
 * key back to its constant by linear search and returns null for an unknown or null key. For
 * example, "goals" gives Goals and "Goals" gives null.
 */
package com.fennenor.app.model;

public enum ModuleCategory {
    Learn(0, "learn"),
    Recognition(1, "recognition"),
    Goals(2, "goals"),
    Stock(3, "stock"),
    Contribute(4, "contribute"),
    Competitions(5, "competitions"),
    Evaluation(6, "evaluation"),
    Innovation(7, "innovation");

    public int id;
    public String value;

    ModuleCategory(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public static ModuleCategory getByString(String value) {
        for (ModuleCategory category : ModuleCategory.values()) {
            if (category.value.equals(value)) {
                return category;
            }
        }

        return null;
    }

    /**
     * This overloads Object.equals rather than overriding it, so it runs only when the argument's
     * static type is ModuleCategory. It compares string keys and returns false for null.
     */
    public boolean equals(ModuleCategory moduleCategory) {

        if (moduleCategory == null) {
            return false;
        }

        return value.equals(moduleCategory.value);
    }
}
