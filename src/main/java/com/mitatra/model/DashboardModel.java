package com.mitatra.model;

import java.util.ArrayList;

/**
 * Driver dashboard answer: one summary row per period.
 */
public class DashboardModel {

    private ArrayList<DashboardSummaryModel> dashboardSummary;

    public ArrayList<DashboardSummaryModel> getDashboardSummary() {
        return dashboardSummary;
    }
}
