// Stand-in for XG push (not served here): a pass-through text message.
package com.tencent.android.tpush;

/**
 * Empty here; XG's message carries a title, content and custom content.
 */
public class XGPushTextMessage {
}
