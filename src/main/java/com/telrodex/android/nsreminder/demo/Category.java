/*
 * Category holds a numeric id and a display name, and builds the sorted category lists loaded from
 * a resource string array, enabled flags in the default SharedPreferences and, in the demo build,
 * ten user-named categories. The lookup helpers scan such a list linearly and return 0 or "" when
 * nothing matches. loadCategories sorts its result with the inner name comparator, so the leading
 * spaces it adds decide which entries come first.
 */
package com.telrodex.android.nsreminder.demo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Category{

    /**
     * Id 0 is also the fallback returned by the lookups below, and the id of the "remove filter"
     * entry added in mode 1.
     */
    public int id = 0;
    public String name = "";

    public Category(){
    }

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the id of the first entry whose name equals catName (TextUtils.equals also matches
     * two nulls), or 0 for no match or an empty list.
     */
    public int findIdByName(ArrayList<com.telrodex.android.nsreminder.demo.Category> arrayList, String catName){
        int catId = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            com.telrodex.android.nsreminder.demo.Category category = arrayList.get(i);
            if (TextUtils.equals(category.name, catName)) {
                catId = category.id;
                break;
            }
        }
        return catId;
    }
    /**
     * Returns the name of the first entry with catId, or "" when none matches.
     */
    public String findNameById(ArrayList<com.telrodex.android.nsreminder.demo.Category> arrayList, int catId){
        String catName = "";
        for (int i = 0; i < arrayList.size(); i++) {
            com.telrodex.android.nsreminder.demo.Category category = arrayList.get(i);
            if (category.id == catId) {
                catName = category.name;
                break;
            }
        }
        return catName;
    }

    public ArrayList<Category> loadCategories(Context context, int mode){
        //mode defines which categories are loaded
        //mode = 1, a "remove filter" entry is added first, then only enabled categories are loaded
        //mode = 2, all categories are loaded
        //any other mode, only enabled categories are loaded

        //Load base categories from Resources
        String[] ReminderCategories = context.getResources().getStringArray(R.array.ReminderCategories);//Load from Resources
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        ArrayList<com.telrodex.android.nsreminder.demo.Category> arrayList = new ArrayList<>();
        String categoryName;
        if (mode==1){
            categoryName = "  " + context.getResources().getString(R.string.lbFilterRemove);
            com.telrodex.android.nsreminder.demo.Category category = new com.telrodex.android.nsreminder.demo.Category(0, categoryName);
            arrayList.add(category);
        }
        String categoryIcon;
        int categoryId;
        int i = 0;
        for (String category : ReminderCategories) {
            i++;//Counts the categories
            // Each resource entry has the form name-number: "Work-3" gives name "Work" and id 3.
            // An entry with no "-" throws ArrayIndexOutOfBoundsException, and a non-numeric second
            // part throws NumberFormatException.
            String[] fields = category.split("-");
            categoryName = fields[0];
            categoryIcon = fields[1];
            //The first category gets a leading space so that it sorts before the others
            if (i==1){
                categoryName = " " + categoryName;
            }

            categoryId = Integer.valueOf(categoryIcon);
            // The flag is kept as a string under "catEnabled" plus the id, for example
            // "catEnabled3". A missing key counts as enabled, and any stored value other than
            // "true" counts as disabled.
            String Enabled = preferences.getString("catEnabled" + categoryIcon, "true");
            if (mode==2){
                arrayList.add(new com.telrodex.android.nsreminder.demo.Category(categoryId, categoryName));
            }
            else{
                if (Enabled.equals("true")) {
                    arrayList.add(new com.telrodex.android.nsreminder.demo.Category(categoryId, categoryName));
                }
            }
        }

        //If the Demo version is being used, the custom categories are loaded
        if (MyApp.isDemoVersion) {
            //Load the custom names of the user categories (#101 - #110)
            for (i = 101; i < 111; i++) {
                String defaultName;
                // Pads the default name to two digits: 103 gives "~03" and 110 gives "~10".
                if ((i - 100) < 10) {
                    defaultName = "~0" + String.valueOf(i - 100);
                } else {
                    defaultName = "~" + String.valueOf(i - 100);
                }
                // The loop counter i is reused here, and it doubles as the id in the 101 to 110
                // range.
                categoryName = preferences.getString("customcat" + String.valueOf(i), defaultName);

                categoryId = i;
                String Enabled = preferences.getString("catEnabled" + String.valueOf(i), "true");
                if (mode==2){
                    arrayList.add(new com.telrodex.android.nsreminder.demo.Category(categoryId, categoryName));
                }
                else{
                    if (Enabled.equals("true")) {
                        arrayList.add(new com.telrodex.android.nsreminder.demo.Category(categoryId, categoryName));
                    }
                }
            }
        }

        // Sorting ignores case and compares characters. A space sorts below letters, so "  " plus
        // the remove label comes first and the first resource category second, as long as no other
        // name starts with a space. The '~' of the default custom names sorts after letters.
        Collections.sort(arrayList, new CategoryNameComparator());
        return arrayList;
    }

    /**
     * Returns the position of the first entry with catId. When no entry matches it returns 0,
     * which cannot be told apart from a match at position 0.
     */
    public int indexOfId(ArrayList<com.telrodex.android.nsreminder.demo.Category> arrayList, int catId){
        int index = 0;
        for (int i = 0; i < arrayList.size(); i++){
            com.telrodex.android.nsreminder.demo.Category categoryName = arrayList.get(i);
            if(categoryName.id == catId){
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Returns the id at position catIndex, or 0 when the index is negative or past the end of the
     * list.
     */
    public int idAtIndex(ArrayList<com.telrodex.android.nsreminder.demo.Category> arrayList, int catIndex){
        int catId = 0;
        for (int i = 0; i < arrayList.size(); i++){
            com.telrodex.android.nsreminder.demo.Category category = arrayList.get(i);
            if(i == catIndex){
                catId = category.id;
                break;
            }
        }
        return catId;
    }


    @Override
    public String toString() {
        // The name is the text shown whenever the object is turned into a string.
        return this.name;
    }

    /**
     * A raw Comparator, so compare casts its arguments and throws ClassCastException for anything
     * that is not a Category. As a non-static inner class it needs an enclosing Category, which
     * loadCategories supplies through this.
     */
    public class CategoryNameComparator implements Comparator{
        public int compareNames(com.telrodex.android.nsreminder.demo.Category category1, com.telrodex.android.nsreminder.demo.Category category2){
            return category1.name.compareToIgnoreCase(category2.name);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((com.telrodex.android.nsreminder.demo.Category)o1, (com.telrodex.android.nsreminder.demo.Category)o2);
        }
    }
}
