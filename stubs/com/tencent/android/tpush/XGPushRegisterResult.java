// Stand-in for XG push (not served here): the result of registering with the service.
package com.tencent.android.tpush;

/**
 * Empty here; XG's result carries the device token.
 */
public class XGPushRegisterResult {
}
