/*
 * Applies one editor broadcast to a resume list in place; callers pass an Id that reads an entry's
 * int id, which is the only key used for matching.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.content.Intent;

import java.util.List;

/**
 * What the resume editors broadcast after each save, applied to the edited resume's list:
 * "flag" 0 adds and 1 replaces the entry in "mode" (matched by id), 2 removes the one whose id is
 * "mode_id".
 */
final class ResumeEntryUpdate {

    interface Id<T> {
        int of(T entry);
    }

    /** Applies the broadcast to the list; false when it carries nothing to apply. */
    @SuppressWarnings("unchecked")
    static <T> boolean apply(List<T> list, Intent intent, Id<T> id) {
        int flag = intent.getIntExtra("flag", -1);
        if (flag == 2) {
            int removed = intent.getIntExtra("mode_id", 0);
            // Walks backwards so that removing index i never skips the next entry; every entry
            // with that id goes, and true is returned even when none matched.
            for (int i = list.size() - 1; i >= 0; i--) {
                if (id.of(list.get(i)) == removed) {
                    list.remove(i);
                }
            }
            return true;
        }
        if (flag != 0 && flag != 1) {
            return false;
        }
        T entry = (T) intent.getSerializableExtra("mode");
        if (entry == null) {
            return false;
        }
        // Flags 0 and 1 take the same path: with ids [3, 5], an entry of id 5 replaces index 1 and
        // an entry of id 7 is appended as index 2.
        for (int i = 0; i < list.size(); i++) {
            if (id.of(list.get(i)) == id.of(entry)) {
                list.set(i, entry);
                return true;
            }
        }
        list.add(entry);
        return true;
    }

    private ResumeEntryUpdate() {
    }
}
