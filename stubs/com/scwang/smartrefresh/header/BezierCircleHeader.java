// Stand-in for SmartRefresh's BezierCircleHeader (not served at the kernel's version): the
// served classic header under the name the app creates.
package com.scwang.smartrefresh.header;

import android.content.Context;

import com.scwang.smart.refresh.header.ClassicsHeader;

public class BezierCircleHeader extends ClassicsHeader {

    public BezierCircleHeader(Context context) {
        super(context);
    }
}
