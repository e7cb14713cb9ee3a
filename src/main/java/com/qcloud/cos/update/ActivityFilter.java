/*
 * Holds the Activity classes on which timed upgrade reminders may appear, built through the nested
 * Builder. UpdaterManager hands getTargets() to UpgradeReminder, where an empty list lets any
 * screen qualify.
 */
package com.qcloud.cos.update;

import java.util.LinkedList;
import java.util.List;

public class ActivityFilter {
    private List<Class> classes;

    public List<Class> getTargets() {
        return classes;
    }

    private ActivityFilter(List<Class> targets) {
        this.classes = targets;
    }

    public static class Builder {
        private List<Class> classes;

        public Builder setTargets(List<Class> targets) {
            this.classes = targets;
            return this;
        }

        public ActivityFilter build() {
            // A builder that never received targets yields an empty list rather than null.
            if (classes == null) {
                classes = new LinkedList<>();
            }
            return new ActivityFilter(classes);
        }
    }
}
