/*
 * Android Parcelable wrapper that lets a HashMap from Integer keys to Question lists be written to
 * a Parcel and rebuilt from one. writeToParcel writes the map with writeMap, and CREATOR reads it
 * back with readHashMap into a new instance made by the no-argument constructor.
 */
package com.evvizo.newtiku.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class ParcelableMap implements Parcelable {

    /**
     * The map starts empty, so an instance that never had setMap called writes an empty map
     * instead of failing.
     */
    private HashMap<Integer, List<Question>> map = new HashMap<>();

    public HashMap<Integer, List<Question>> getMap() {
        return map;
    }

    public void setMap(HashMap<Integer, List<Question>> map) {
        this.map = map;
    }

    public ParcelableMap() {
    }

    protected ParcelableMap(Parcel in) {
        // Does the same work as CREATOR.readMap, but CREATOR does not call this constructor.
        map = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeMap writes each list through Parcel.writeValue, so the Question elements must be
        // types it accepts or writing fails.
        dest.writeMap(map);
    }

    public static final Parcelable.Creator<ParcelableMap> CREATOR = new Parcelable.Creator<ParcelableMap>() {

        @Override
        public ParcelableMap createFromParcel(Parcel in) {

            return readMap(in);
        }

        @Override
        public ParcelableMap[] newArray(int size) {

            return newMapArray(size);
        }

        public ParcelableMap readMap(Parcel p) {
            ParcelableMap readMap = new ParcelableMap();
            readMap.setMap(p.readHashMap(HashMap.class.getClassLoader()));

            return readMap;
        }

        public ParcelableMap[] newMapArray(int count) {
            return new ParcelableMap[count];
        }
    };
}
