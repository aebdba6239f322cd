/*
 * Holds the enums that settings values map to: the screen a section's template opens, and how a
 * section shows its subsections.
 */
package com.obvizo.v2.data;

/**
 * The values that the settings' words stand for
 */
public final class SettingsConstants {

    private SettingsConstants() {
    }

    /** The screen that a section's "template" opens. */
    public enum TemplateType {
        MAPS_CLASSIC
    }

    /** How a section with several subsections shows them above its pages. */
    public enum CategoryTemplate {
        NONE, CIRCLEBAND, PAGER
    }
}
