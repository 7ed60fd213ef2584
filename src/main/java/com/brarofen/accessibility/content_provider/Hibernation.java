/*
 * Static handlers for hibernation queries and commands. checkBlock returns a one-row cursor with a
 * 0/1 BLOCK column. startOnBoard launches the booster home screen and returns 1 if it did, or 0
 * otherwise.
 */
package com.brarofen.accessibility.content_provider;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.brarofen.accessibility.hibernation.HibernationManager;
import com.brarofen.accessibility.hibernation.activity.BoosterHomeActivity;
import com.brarofen.accessibility.utils.AccessibilityConfig;
import com.brarofen.base.config.GlobalConfig;

public class Hibernation {

    public enum Methods {
        START_ON_BOARD("startOnBoard"),
        CHECK_BLOCK("checkBlock");

        private String fName = "";

        Methods(String fName) {
            this.fName = fName;
        }

        public String getMethodName() {
            return fName;
        }
    }

    /**
     * Constant names serve as cursor column names.
     */
    public enum ColName {
        BLOCK
    }


    private Hibernation() {
    }

    public static Cursor checkBlock(Uri uri) {
        // Reads the same auto-install block flag as AutoInstall.checkBlock.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", ColName.BLOCK.name()});
        cursor.addRow(new Object[]{"1", AccessibilityConfig.getAutoInstallBlock() ? 1 : 0});
        return cursor;
    }

    /**
     * Opens the booster home screen unless hibernation is already running.
     */
    public static int startOnBoard(Uri uri) {
        HibernationManager hibernationManager = HibernationManager.getInstance();
        if (!hibernationManager.isRunning()) {
            Intent intent = new Intent(GlobalConfig.getAppContext(), BoosterHomeActivity.class);
            // NEW_TASK is required when starting an activity from the application context;
            // CLEAR_TASK replaces whatever task the activity would join.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            GlobalConfig.getAppContext().startActivity(intent);
        } else {
            // Nothing is launched while HibernationManager reports it is running.
            return 0;
        }
        return 1;
    }
}
