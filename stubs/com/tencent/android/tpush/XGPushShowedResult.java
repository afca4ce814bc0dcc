// Stand-in for XG push (not served here): a notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    public static final long NOTIFACTION_SHOWED_TYPE = 1;
}
