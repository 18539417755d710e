/*
 * Holds one dashboard summary: a date value, a trip count, an average rating and a total earning.
 */
package com.mitatra.model;

public class DashboardSummaryModel {

    /**
     * All four fields use boxed types, so a missing value stays null. Unboxing a null into int,
     * float, long or double throws a NullPointerException.
     */
    private Long date;
    private Integer tripCount;
    private Float avgRating;
    private Double totalEarning;

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getTripCount() {
        return tripCount;
    }

    public void setTripCount(Integer tripCount) {
        this.tripCount = tripCount;
    }

    public Float getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(Float avgRating) {
        this.avgRating = avgRating;
    }

    public Double getTotalEarning() {
        return totalEarning;
    }

    public void setTotalEarning(Double totalEarning) {
        this.totalEarning = totalEarning;
    }
}
