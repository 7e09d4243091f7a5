/*
 * Keeps one process-wide list of selected organization nodes, shared through static methods. A
 * mode string decides how add behaves: "1", the default, appends entries not already present,
 * while "0" replaces the whole selection with the new entry. The selection lasts until clear() or
 * the remove methods change it.
 */
package com.calsalia.contact.utils;

import com.calsalia.databaselib.table.OrganizationEntity;

import java.util.ArrayList;
import java.util.List;

public class SelectDataUtil {
    private static final String SELECT_MULTI = "1";
    private static final String SELECT_SINGLE = "0";
    /**
     * Any value other than the two constants makes both add methods ignore their input.
     */
    private static String isOne = SELECT_MULTI;
    private static final List<OrganizationEntity> userSelects = new ArrayList<>();

    public static void setIsOne(String one) {
        isOne = one;
    }

    public static boolean isContain(OrganizationEntity entity) {
        // Membership is decided by OrganizationEntity.equals, which also decides what counts as a
        // duplicate in multi mode.
        return userSelects.contains(entity);
    }

    public static List<OrganizationEntity> getUserSelects() {
        // Returns the live shared list, so any change a caller makes alters the selection itself.
        return userSelects;
    }

    public static void add(OrganizationEntity entity) {
        if (isOne.equals(SELECT_MULTI)) {
            if (!isContain(entity)) {
                userSelects.add(entity);
            }
        } else if (isOne.equals(SELECT_SINGLE)) {
            userSelects.clear();
            userSelects.add(entity);
        }
    }

    public static void add(List<OrganizationEntity> list) {
        for (OrganizationEntity entity : list) {
            if (isOne.equals(SELECT_MULTI)) {
                if (!isContain(entity)) {
                    userSelects.add(entity);
                }
            } else if (isOne.equals(SELECT_SINGLE)) {
                userSelects.clear();
                userSelects.add(entity);
            }
        }
    }

    public static void remove(OrganizationEntity entity) {
        if (isContain(entity)) {
            // List.remove(Object) drops only the first equal element, which is enough here because
            // multi-mode adds never store duplicates.
            userSelects.remove(entity);
        }
    }

    public static void remove(List<OrganizationEntity> list) {
        for (OrganizationEntity entity : list) {
            if (isContain(entity)) {
                userSelects.remove(entity);
            }
        }
    }

    public static void clear() {
        userSelects.clear();
    }
}
