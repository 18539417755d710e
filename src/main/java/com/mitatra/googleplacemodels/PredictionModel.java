package com.mitatra.googleplacemodels;

/**
 * One prediction of the place autocomplete answer. No caller reads a field of it yet, so it
 * declares none.
 */
public class PredictionModel {
}
