package com.mitatra.model;

/**
 * Answer of the heat map call. No caller reads a field of it yet, so it declares none.
 */
public class HeatMapResponseModel {
}
