/*
 * Pairs a source and a destination LatLng so that a route's endpoints can be passed between
 * Android components as a Parcelable.
 */
package com.mitatra.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class MapRouteModel implements Serializable, Parcelable {

    private LatLng sourceLocation;
    private LatLng destinationLocation;

    public MapRouteModel() {

    }

    /**
     * Reads in the same order that writeToParcel writes, source then destination; changing one
     * order without the other swaps or corrupts the fields. A null LatLng round-trips as null.
     */
    protected MapRouteModel(Parcel in) {
        sourceLocation = in.readParcelable(LatLng.class.getClassLoader());
        destinationLocation = in.readParcelable(LatLng.class.getClassLoader());
    }

    public LatLng getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(LatLng destinationLocation) {
        this.destinationLocation = destinationLocation;
    }

    public LatLng getSourceLocation() {
        return sourceLocation;
    }

    public void setSourceLocation(LatLng sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sourceLocation, flags);
        dest.writeParcelable(destinationLocation, flags);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<MapRouteModel> CREATOR = new Creator<MapRouteModel>() {
        @Override
        public MapRouteModel createFromParcel(Parcel in) {
            return new MapRouteModel(in);
        }

        @Override
        public MapRouteModel[] newArray(int size) {
            return new MapRouteModel[size];
        }
    };

}
