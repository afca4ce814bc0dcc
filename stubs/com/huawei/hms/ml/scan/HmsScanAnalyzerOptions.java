// Stand-in for HMS scan (not served here): what to look for. The stand-in reads QR codes
// from still pictures whatever is asked.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public static class Creator {
        public Creator setViewType(int type) {
            return this;
        }

        public Creator setHmsScanTypes(int... types) {
            return this;
        }

        public Creator setPhotoMode(boolean photo) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
