package com.mitatra.models;

import java.util.List;

/**
 * Google distance matrix answer: top-level status and one row per origin.
 */
public class DistanceResponseModel {

    private String status;
    private List<RowsModel> rows;

    public String getStatus() {
        return status;
    }

    public List<RowsModel> getRows() {
        return rows;
    }
}
