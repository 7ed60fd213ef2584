/*
 * Static handlers that answer auto-install queries and commands, each taking a Uri. The query
 * handlers return a one-row MatrixCursor with an "_id" of "1" and a 0/1 flag column named after a
 * ColName constant. The command handlers read ParameterKey-named query parameters, write
 * AccessibilityConfig or AutoInstallImpl, and return a count.
 */
package com.brarofen.accessibility.content_provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brarofen.accessibility.AccessibilityHelper;
import com.brarofen.accessibility.autoinstall.AutoInstallImpl;
import com.brarofen.accessibility.utils.AccessibilityConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoInstall {
    private AutoInstall() {
    }

    /**
     * Pairs each operation with its camel-case method name, returned by getMethodName.
     */
    static public enum Methods {
        UPDATE_LABEL("updateLabel"),
        SET_ENABLE("setEnable"),
        GET_STATE("getState"),
        CHECK_BLOCK("checkBlock"),
        FORCE_TURN_OFF("forceTurnOff");

        private String fName = "";

        Methods(String fName) {
            this.fName = fName;
        }

        public String getMethodName() {
            return fName;
        }
    }

    /**
     * Constant names serve as cursor column names through name().
     */
    public enum ColName {
        STATE,
        BLOCK,
        FORCE_OFF
    }

    /**
     * Constant names serve as query parameter keys, for example IS_ENABLE=true.
     */
    public enum ParameterKey {
        LABEL,
        IS_ENABLE
    }

    public static Cursor forceTurnOff(Uri uri) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", ColName.FORCE_OFF.name()});
        // Reports 1 only when the user has not switched auto-install off and AccessibilityHelper
        // reports a forced turn-off.
        boolean val = !AccessibilityConfig.getAutoInstallIsUserTurnOff()
            && AccessibilityHelper.isFroceTurnOff();
        cursor.addRow(new Object[] {"1", val ? 1 : 0});
        return cursor;
    }

    /**
     * Returns 1 when IS_ENABLE is present and 0 when it is missing or empty.
     */
    public static int setEnable(Uri uri) {
        String isEnable = uri.getQueryParameter(ParameterKey.IS_ENABLE.name());
        if (!TextUtils.isEmpty(isEnable)) {
            // Boolean.valueOf is true only for "true", ignoring case, so any other value, such as
            // "yes", disables auto-install and records a user turn-off.
            boolean enable = Boolean.valueOf(isEnable);
            AccessibilityConfig.setAutoInstallEnable(enable);
            if (!enable) {
                AccessibilityConfig.setAutoInstallIsUserTurnOff(true);
            } else {
                AccessibilityConfig.setAutoInstallIsUserTurnOff(false);
            }
            return 1;
        }

        return 0;
    }

    public static Cursor checkBlock(Uri uri) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", ColName.BLOCK.name()});
        cursor.addRow(new Object[] {"1", AccessibilityConfig.getAutoInstallBlock() ? 1 : 0});
        return cursor;
    }

    public static Cursor getState(Uri uri) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", ColName.STATE.name()});
        cursor.addRow(new Object[] {"1", AccessibilityConfig.getAutoInstallEnable() ? 1 : 0});

        return cursor;
    }

    /**
     * Returns the number of labels stored. For example, LABEL=a,b,c stores three labels and
     * returns 3; a missing or empty parameter returns 0.
     */
    public static int updateLabel(Uri uri) {
        String labels = uri.getQueryParameter(ParameterKey.LABEL.name());
        if (TextUtils.isEmpty(labels)) {
            return 0;
        }

        List<String> labelList = getLabelList(labels);
        AutoInstallImpl.updateLabelList(labelList);

        return labelList.size();
    }

    /**
     * Joins with commas, the format that getLabelList splits.
     */
    public static String createLabelString(@NonNull List<String> lables) {
        return TextUtils.join(",", lables);
    }

    private static List<String> getLabelList(String value) {
        // String.split drops trailing empty pieces: "a,b," gives two labels, while ",a" gives ""
        // and "a".
        String[] list = value.split(",");
        return new ArrayList<String>(Arrays.asList(list));
    }
}
