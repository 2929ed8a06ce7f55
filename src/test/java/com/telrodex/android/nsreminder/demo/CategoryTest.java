/*
 * Checks Category.loadCategories in modes 0, 1 and 2, and the four lookups over its result, using
 * the catEnabled and customcat preferences to shape the list.
 */
package com.telrodex.android.nsreminder.demo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The categories: the resource ones, the custom ones 101 to 110, and the lookups. */
public class CategoryTest extends AppHarness {

    /**
     * Formats each entry as id:name, so one list comparison checks order, ids and names together.
     */
    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.id + ":" + category.name);
        }
        return names;
    }

    @Test
    public void loadCategoriesSortsByNameAndEachModeChoosesItsEntries() {
        setPreference("catEnabled4", "false");
        setPreference("catEnabled105", "false");
        setPreference("customcat102", "Garden");
        Category category = new Category();

        // Categories 4 and 105 are disabled and 102 takes the custom name Garden. The list is
        // sorted by name, so the leading space puts Personal first and the ~ names come after all
        // the letters.
        List<String> enabled = Arrays.asList("1: Personal", "5:Birthday", "3:Family", "102:Garden", "6:Shopping",
                "2:Work", "101:~01", "103:~03", "104:~04", "106:~06", "107:~07", "108:~08", "109:~09", "110:~10");
        assertEquals(enabled, names(category.loadCategories(app, 0)));
        List<String> filter = new ArrayList<>(enabled);
        // Mode 1 adds an id 0 entry for removing the filter at the front.
        filter.add(0, "0:  " + app.getString(R.string.lbFilterRemove));
        assertEquals(filter, names(category.loadCategories(app, 1)));
        List<String> all = names(category.loadCategories(app, 2));
        // Mode 2 also keeps the disabled entries, giving all 16, with Health at index 4 and ~05 at
        // index 10.
        assertEquals(16, all.size());
        assertEquals("4:Health", all.get(4));
        assertEquals("105:~05", all.get(10));
    }

    @Test
    public void lookupsFindTheirEntryAndGiveZeroOrEmptyOnAMiss() {
        Category category = new Category();
        ArrayList<Category> all = category.loadCategories(app, 2);

        assertEquals(2, category.findIdByName(all, "Work"));
        assertEquals(1, category.findIdByName(all, " Personal"));
        // Name lookups match exactly, leading space included; a miss gives 0, as do an unknown id
        // and an index out of range.
        assertEquals(0, category.findIdByName(all, "Personal"));
        assertEquals("Family", category.findNameById(all, 3));
        assertEquals("", category.findNameById(all, 99));
        assertEquals(5, category.indexOfId(all, 2));
        assertEquals(0, category.indexOfId(all, 99));
        assertEquals(all.get(3).id, category.idAtIndex(all, 3));
        assertEquals(0, category.idAtIndex(all, -1));
        assertEquals(0, category.idAtIndex(all, all.size()));
    }
}
