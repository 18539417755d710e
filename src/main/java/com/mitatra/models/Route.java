/*
 * Collects one map route: start and stop points, the polyline points and the instruction strings.
 * Both lists are created empty in the constructor and are only ever appended to, so their getters
 * never return null.
 */
package com.mitatra.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Represent a route on google maps
 *
 */
public class Route {

    private LatLng startGp;
    private LatLng stopGp;

    private ArrayList<LatLng> geoPoints;
    private ArrayList<String> htmlInstruction;

    public Route() {
        super();
        geoPoints = new ArrayList<>();
        htmlInstruction = new ArrayList<>();
    }

    public ArrayList<String> getHtmlInstruction() {
        return htmlInstruction;
    }

    /**
     * Appends to the list instead of replacing it, so each call adds one more instruction.
     */
    public void setHtmlInstruction(String htmlInstruction) {
        this.htmlInstruction.add(htmlInstruction);
    }

    public LatLng getStartGp() {
        return startGp;
    }

    public void setStartGp(LatLng startGp) {
        this.startGp = startGp;
    }

    public LatLng getStopGp() {
        return stopGp;
    }

    public void setStopGp(LatLng stopGp) {
        this.stopGp = stopGp;
    }

    public void addPoints(ArrayList<LatLng> points) {
        this.geoPoints.addAll(points);
    }

    /**
     * Returns the live list, so changes made by the caller alter this route.
     */
    public ArrayList<LatLng> getPoints() {
        return geoPoints;
    }
}
