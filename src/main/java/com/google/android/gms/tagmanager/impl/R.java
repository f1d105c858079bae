package com.google.android.gms.tagmanager.impl;

/**
 * Helper class containing project-specific resources.
 */
public final class R {

    private R() {}

    /**
     * Helper class that provides project-specific resources.
     */
    public static final class string {
        public static final int tagmanager_preview_dialog_button = 2131624331;
        public static final int tagmanager_preview_dialog_message = 2131624332;
        public static final int tagmanager_preview_dialog_title = 2131624333;

        private string() {}
    }
}
