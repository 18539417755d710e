package com.mitatra.models;

import java.util.List;

/**
 * One origin row of a distance matrix answer: one element per destination.
 */
public class RowsModel {

    private List<ElementModel> elements;

    public List<ElementModel> getElements() {
        return elements;
    }
}
