/*
 * Runnable that, unless m_2.d_5() holds, and only when j_2.d returns an identifier or ba_2 reports
 * true, builds an ii request of type ClientInfoUpdate with a new map, fills the map with
 * identifiers and a space id, lets ba_2 add to it, and sends it through ao as a Notification.
 */
package com.xiaomi.mipush.sdk;

import android.text.TextUtils;

import com.xiaomi.push.ba_2;
import com.xiaomi.push.bp;
import com.xiaomi.push.hj;
import com.xiaomi.push.ht;
import com.xiaomi.push.ii;
import com.xiaomi.push.service.bd;

import java.util.HashMap;

final class MiPushClient$3 implements Runnable {
    @Override
    public void run() {
        if (!com.xiaomi.push.m_2.d_5() && (com.xiaomi.push.j_2.d(MiPushClient.sContext) != null || ba_2.a(MiPushClient.sContext).a())) {
            ii request = new ii();
            request.b(b_2.a_6(MiPushClient.sContext).a_7());
            request.c(ht.ClientInfoUpdate.a_6);
            request.a(bd.a());
            // The map must be set here, since every later put goes through a_7().
            request.a(new HashMap());
            String imeiMd5 = "";
            String imei = com.xiaomi.push.j_2.d(MiPushClient.sContext);
            if (!TextUtils.isEmpty(imei)) {
                // imeiMd5 starts empty, so it now holds only the bp.a result.
                imeiMd5 = imeiMd5 + bp.a(imei);
            }
            imei = com.xiaomi.push.j_2.f(MiPushClient.sContext);
            // The j_2.f value is appended after a comma only when the first identifier gave a
            // value; with only j_2.f set, nothing is stored.
            if (!(TextUtils.isEmpty(imeiMd5) || TextUtils.isEmpty(imei))) {
                imeiMd5 = imeiMd5 + "," + imei;
            }
            if (!TextUtils.isEmpty(imeiMd5)) {
                request.a_7().put("imei_md5", imeiMd5);
            }
            ba_2.a(MiPushClient.sContext).a(request.a_7());
            int space_id = com.xiaomi.push.j_2.a();
            // A negative result from j_2.a is left out of the map.
            if (space_id >= 0) {
                request.a_7().put("space_id", Integer.toString(space_id));
            }
            ao.a(MiPushClient.sContext).a(request, hj.Notification, false, null);
        }
    }
}
