/*
 * Checks that rows written through the GpsModel and CityModel helpers read back from the local
 * database. DbHelper.init opens that database with the Robolectric application before each test.
 */
package com.mitatra.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mitatra.model.CityModel;
import com.mitatra.models.GpsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Round trips through the local tables: a tour's GPS points, the location filter's speeds, the cities. */
@RunWith(RobolectricTestRunner.class)
public class LocalTablesTest {

    @Before
    public void open() {
        DbHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tourPointsComeBackInOrderAndOnlyForTheirTour() {
        // Two points go to tour 7 and one to tour 8, timed between them. Only the two points of
        // tour 7 must come back, the earliest first.
        GpsModel.insertGpsData("7", new GpsModel(1000, -6.81, 39.27, 5, 3.5, 1));
        GpsModel.insertGpsData("7", new GpsModel(2000, -6.82, 39.28, 5, 4.5, 1));
        GpsModel.insertGpsData("8", new GpsModel(1500, -6.90, 39.30, 5, 9, 1));
        ArrayList<GpsModel> points = GpsModel.getTourGpsData("7");
        assertEquals(2, points.size());
        assertEquals(1000, points.get(0).getLocationTime());
        assertEquals(-6.82, points.get(1).getLat(), 1e-9);
    }

    @Test
    public void filterAverageSpeedIsClearedWithTheTable() {
        // The fifth arguments, 2 and 4, average to 3. Once the table is cleared, the average reads
        // 0 instead of failing.
        GpsModel.insertGpsDataForFilter(new GpsModel(1000, -6.81, 39.27, 5, 2, 1));
        GpsModel.insertGpsDataForFilter(new GpsModel(2000, -6.82, 39.28, 5, 4, 1));
        assertEquals(3, GpsModel.getAverageSpeedFromDb(), 1e-9);
        GpsModel.clearLocationTable();
        assertEquals(0, GpsModel.getAverageSpeedFromDb(), 1e-9);
    }

    @Test
    public void citiesAreListedByState() {
        CityModel city = new CityModel();
        city.setCityId(3);
        city.setStateId(1);
        city.setCityName("Dar es Salaam");
        // City 3 in state 1 is found by its id and listed only under state 1. An unknown id gives
        // null, and a state with no cities gives an empty list.
        CityModel.insertCityData(city);
        assertEquals("Dar es Salaam", CityModel.getCity(3).getCityName());
        assertEquals(1, CityModel.getCitiesList(1).size());
        assertEquals(0, CityModel.getCitiesList(2).size());
        assertNull(CityModel.getCity(4));
    }
}
