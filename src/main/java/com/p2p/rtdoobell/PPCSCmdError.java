package com.p2p.rtdoobell;

import android.content.Context;

/**
 * Text for the errno a doorbell command reply carries: string resource doorbell_error_&lt;errno&gt;,
 * or the errno itself when there is none.
 */
public class PPCSCmdError {

    public static String error(Context context, int errno) {
        // Looked up by name at run time, so a new errno needs only a doorbell_error_ string; 0
        // means no resource.
        int resId = context.getResources().getIdentifier("doorbell_error_" + errno, "string", context.getPackageName());
        return resId == 0 ? String.valueOf(errno) : context.getString(resId);
    }
}
