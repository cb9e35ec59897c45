/*
 * Holds one golf course's identity, its centre coordinates and 18 holes, each with a par and tee,
 * fairway and flag coordinates. Callers number holes 1 to 18 while the array is indexed 0 to 17,
 * so every hole accessor subtracts one. serializeHoles flattens the hole data to a slash-separated
 * string, and deserializeHoles reads it back in the same field order. Equality and hashing use
 * only the id, and isComplete reports whether every hole has a tee and a flag placed.
 */
package app.course;

import com.google.android.gms.maps.model.LatLng;

public class Course {

    private String name, courseCode;
    private double latitude, longitude;
    private int id;
    /**
     * Created with 18 null slots, and only the five-argument constructor fills them. A course
     * built with the no-argument constructor therefore needs its holes supplied by deserialization
     * before any hole accessor is used.
     */
    private Hole[] holes = new Hole[18];  // hole index is 0...17

    public Course() {
        // No-argument constructor used for JSON deserialization
    }

    public Course(int id, String name, double latitude, double longitude, String courseCode) {
        super();
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.courseCode = courseCode; // course code

        holes = new Hole[18];
        for (int i = 0; i < holes.length; i++) { // fill the holes
            // Every hole starts with par 0 and all coordinates 0. isComplete and the fairway check
            // in HoleInfoController read a zero latitude as not yet placed.
            holes[i] = new Hole(0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    public LatLng getHoleFairway(int holeNumber){ // holeNumber is 1...18
        // A holeNumber outside 1 to 18 throws ArrayIndexOutOfBoundsException; for example, 0 maps
        // to index -1.
        return new LatLng(holes[holeNumber - 1].fairwayLatitude, holes[holeNumber - 1].fairwayLongitude);
    }

    public LatLng getHoleFlag(int holeNumber){ // holeNumber is 1...18
        return new LatLng(holes[holeNumber - 1].flagLatitude, holes[holeNumber - 1].flagLongitude);
    }

    public int getHolePar(int holeNumber) { // holeNumber is 1...18
        return holes[holeNumber - 1].par;
    }

    public LatLng getHoleTee(int holeNumber) { // holeNumber is 1...18
        return new LatLng(holes[holeNumber - 1].teeLatitude, holes[holeNumber - 1].teeLongitude);
    }

    /**
     * Writes seven values per hole, each followed by a slash: par, tee latitude, tee longitude,
     * fairway latitude, fairway longitude, flag latitude, flag longitude. That gives 126 values
     * and a trailing slash. A hole with par 4, tee (1.5, 2.5), no fairway and flag (3.5, 4.5)
     * becomes 4/1.5/2.5/0.0/0.0/3.5/4.5/. The stroke index is not written.
     */
    public String serializeHoles() {
        String s = "";
        for (Hole h : holes) {
            s = s.concat(String.valueOf(h.par)).concat("/");
            s = s.concat(String.valueOf(h.teeLatitude))
                    .concat("/").concat(String.valueOf(h.teeLongitude)).concat("/");
            s = s.concat(String.valueOf(h.fairwayLatitude)).concat("/")
                    .concat(String.valueOf(h.fairwayLongitude)).concat("/");
            s = s.concat(String.valueOf(h.flagLatitude)).concat("/")
                    .concat(String.valueOf(h.flagLongitude)).concat("/");
        }
        return s;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Course other = (Course) obj;
        // Two courses are equal when their ids match, whatever their names or holes.
        return id == other.id;
    }

    public int getId() {
        return id;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Consistent with equals because only id is hashed: id 5 gives 31 * 1 + 5 = 36.
        result = prime * result + id;
        return result;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        boolean isComplete = true;
        for (int i = 1; i <= 18; i++) {
            // Only latitudes are tested and the fairway is optional, so a hole counts as placed
            // once its tee and flag latitudes are non-zero.
            if (getHoleTee(i).latitude == 0 || getHoleFlag(i).latitude == 0) isComplete = false;
        }
        return isComplete;
    }

    public void setHoleFairway(int holeNumber, double lat, double lng){ // holeNumber is 1...18
        holes[holeNumber - 1].fairwayLatitude = lat;
        holes[holeNumber - 1].fairwayLongitude = lng;
    }

    public void setHoleFlag(int holeNumber, double lat, double lng){// holeNumber is 1...18
        holes[holeNumber - 1].flagLatitude = lat;
        holes[holeNumber - 1].flagLongitude = lng;
    }

    public void setHolePar(int holeNumber, int par) { // holeNumber is 1...18
        holes[holeNumber - 1].par = par;
    }

    public void setHoleTee(int holeNumber, double lat, double lng) {// holeNumber is 1...18
        holes[holeNumber - 1].teeLatitude = lat;
        holes[holeNumber - 1].teeLongitude = lng;
    }

    public void deserializeHoles(String holeDataS) {
        // split drops trailing empty strings, so the trailing slash from serializeHoles leaves
        // exactly seven elements per hole. Fewer than 126 elements throws
        // ArrayIndexOutOfBoundsException, and a non-numeric element throws NumberFormatException
        // after earlier holes may already have been overwritten.
        String[] holeData = holeDataS.split("/"); // each element of the array is a number in String format
        int i = 0;
        for (Hole h : holes) {
            h.par = Integer.parseInt(holeData[i]);
            h.teeLatitude = Double.parseDouble(holeData[i+1]);
            h.teeLongitude = Double.parseDouble(holeData[i+2]);
            h.fairwayLatitude = Double.parseDouble(holeData[i+3]);
            h.fairwayLongitude = Double.parseDouble(holeData[i+4]);
            h.flagLatitude = Double.parseDouble(holeData[i+5]);
            h.flagLongitude = Double.parseDouble(holeData[i+6]);
            i += 7;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Product [id=" + id + ", name=" + name + ", latitude=" + latitude
                + ", longitude=" + longitude + "]";
    }

    // Inner Class
    private class Hole {
        private int par, strokeIndex; // 4, 4
        private double teeLatitude, teeLongitude; // 8, 8
        private double flagLatitude, flagLongitude; // 8, 8
        private double fairwayLatitude, fairwayLongitude; // 8, 8

        public Hole(int par, int strokeIndex, double teeLatitude, double teeLongitude,
                    double flagLatitude, double flagLongitude, double fairwayLatitude,
                    double fairwayLongitude) {
            super();
            this.par = par;
            this.teeLatitude = teeLatitude;
            this.teeLongitude = teeLongitude;
            this.flagLatitude = flagLatitude;
            this.flagLongitude = flagLongitude;
            this.strokeIndex = strokeIndex;
            this.fairwayLatitude = fairwayLatitude;
            this.fairwayLongitude = fairwayLongitude;
        }
    }
}
