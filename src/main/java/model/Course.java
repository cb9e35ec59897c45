/*
 * Exposes a course's name, coordinates and address parts through getters only. The coordinates are
 * boxed Doubles, so unlike primitive doubles they can be null.
 */
package model;

/**
 * A golf course of the local course database (Realm).
 */
public class Course {
    private String name;
    private Double latitude;
    private Double longitude;
    private String address;
    private String city;
    private String country;

    public String getName() {
        return name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
