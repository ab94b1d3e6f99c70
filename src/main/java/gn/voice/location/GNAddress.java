/*
 * One geocoded fix as the locate manager reports it: the address line, city, street and the
 * coordinates, all kept as strings.
 */
package gn.voice.location;

public class GNAddress {
    private String mAddressName;
    private String mCity;
    private String mStreet;
    private String mLatitude;
    private String mLongtitude;

    public String getAddressName() {
        return mAddressName;
    }

    public void setAddressName(String addressName) {
        mAddressName = addressName;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongtitude() {
        return mLongtitude;
    }

    public void setLongtitude(String longtitude) {
        mLongtitude = longtitude;
    }
}
