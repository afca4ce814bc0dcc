// Stand-in for Baidu location (not served here): a location result, its kind and its city.
package com.baidu.location;

public class BDLocation {
    /** Located, with the city the geocoder named. */
    public static final int TypeLocated = 1;
    /** Nothing to locate from: no last known position. */
    public static final int TypeCriteriaException = 2;
    /** The geocoder could not be reached. */
    public static final int TypeNetWorkException = 3;
    /** No geocoder, or it named no city. */
    public static final int TypeServerError = 4;

    private final int locType;
    private final String city;

    BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }
}
