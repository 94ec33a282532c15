package com.valrario.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.valrario.bike.application.AppState;
import com.valrario.bike.persistence.PersistenceManager;
import com.valrario.bike.service.gps.LocationFilter;
import com.valrario.bike.service.gps.data.TrackSegmentDao;
import com.valrario.bike.service.gps.data.TrackSegmentDto;
import com.valrario.bike.service.gps.data.TrackSpotDao;
import com.valrario.bike.service.gps.data.TrackSpotDto;
import com.valrario.bike.service.gps.utils.GpsUtils;
import com.valrario.bike.service.gps.utils.Point;
import com.valrario.bike.service.gps.utils.TripStatistics;
import com.valrario.bike.start.BackendRunner;
import com.valrario.bike.start.Screen;
import com.valrario.bike.transport.http.model.request.bike.track.SpotUploadRequestNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

/** The rules the ride jobs rest on: trip statistics, the fix filter, the GPS conversions, the upload's tracks. */
@RunWith(BackendRunner.class)
@Config(shadows = Screen.BackShadow.class)
public class RideRulesTest {

	/** A fix metresNorth of 39.9 N 116.4 E, seconds after the start. */
	private static Location fix(double metresNorth, long seconds, float speed) {
		Location location = new Location("gps");
		location.setLatitude(39.9 + metresNorth / 111195.0);
		location.setLongitude(116.4);
		location.setTime(1_000_000L + seconds * 1000);
		location.setSpeed(speed);
		location.setAccuracy(5);
		return location;
	}

	@Test
	public void tripStatisticsCountMovingTimeAndSkipTheWayCoveredWhilePaused() {
		TripStatistics stats = new TripStatistics();
		stats.addLocation(fix(0, 0, 5));
		stats.addLocation(fix(300, 60, 5));
		stats.addLocation(fix(310, 120, 0.1f));// standing: the way counts, the time does not
		stats.pause();
		stats.addLocation(fix(900, 180, 6));// the first fix after a pause only starts again
		stats.addLocation(fix(1200, 240, 6));

		assertEquals(610, stats.getTotalDistance(), 1);
		assertEquals(120_000, stats.getMovingTime());
		assertEquals(610 / 120.0, stats.getAverageSpeed(), 0.01);
		assertEquals(6, stats.getMaxSpeed(), 0.001);
		assertEquals(39.9 + 1200 / 111195.0, stats.getTopDegrees(), 1e-9);
		assertEquals(39.9, stats.getBottomDegrees(), 1e-9);
	}

	@Test
	public void theFilterDropsInaccurateStaleAndImpossibleFixes() {
		LocationFilter filter = new LocationFilter();
		assertTrue(filter.accept(fix(0, 0, 5)));
		Location vague = fix(50, 10, 5);
		vague.setAccuracy(80);
		assertFalse(filter.accept(vague));
		assertFalse(filter.accept(fix(50, 0, 5)));// not newer than the last one
		assertFalse(filter.accept(fix(400, 10, 5)));// 40 m/s
		assertTrue(filter.accept(fix(250, 10, 5)));// 25 m/s
		filter.Reset();
		assertTrue(filter.accept(fix(5000, 11, 5)));
	}

	@Test
	public void gpsConversions() throws Exception {
		Point beijing = new Point();
		beijing.setLat(39.9);
		beijing.setLon(116.4);
		Point shifted = GpsUtils.correctionLatLng(beijing);
		// GCJ-02 moves Beijing some hundred metres to the north-east.
		assertTrue(shifted.getLat() - 39.9 > 0.001 && shifted.getLat() - 39.9 < 0.002);
		assertTrue(shifted.getLon() - 116.4 > 0.005 && shifted.getLon() - 116.4 < 0.007);
		Point london = new Point();
		london.setLat(51.5);
		london.setLon(-0.12);
		assertEquals(51.5, GpsUtils.correctionLatLng(london).getLat(), 0);
		assertEquals(-0.12, GpsUtils.correctionLatLng(london).getLon(), 0);

		assertEquals("01:02:05", GpsUtils.FormatMiss(3725));
		assertEquals(90, GpsUtils.getSeconds(90_999));
		long seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2016-03-05 08:30:15").getTime() / 1000;
		assertEquals(seconds, (long) GpsUtils.dateStringToLongInSeconds("2016-03-05 08:30:15"));
		assertEquals("03/05", GpsUtils.dateToMonthDay("2016-03-05"));
		assertEquals("12.3", GpsUtils.doubleToString(12.34));
		AppState.getInstance().setWeight(70);
		assertEquals(6.8 * 70 * 1.5, GpsUtils.calculateCalories(18, 1.5), 1e-9);
	}

	@Test
	public void aRideIsUploadedWithAnyTrackAndLeavesNoSpotsOnceUploaded() {
		SpotUploadRequestNew request = new SpotUploadRequestNew();
		request.transformPointToString(Collections.<TrackSpotDto>emptyList());
		assertEquals("[]", request.getData());
		TrackSpotDto spot = new TrackSpotDto();
		spot.oriLng = 116.4;
		spot.oriLat = 39.9;
		spot.ptime = 7;
		spot.speed = 5;
		ArrayList<TrackSpotDto> two = new ArrayList<>();
		two.add(spot);
		two.add(spot);
		request.transformPointToString(two);
		assertEquals("[[116.4,39.9,0.0,0.0,7,5.0,0.0,0.0,0.0,0.0,0],[116.4,39.9,0.0,0.0,7,5.0,0.0,0.0,0.0,0.0,0]]",
				request.getData());

		AppState.getInstance().setUserId("60001");
		TrackSegmentDao segments = PersistenceManager.getInstance().getDao(TrackSegmentDto.class);
		TrackSpotDao spots = PersistenceManager.getInstance().getDao(TrackSpotDto.class);
		TrackSegmentDto uploaded = new TrackSegmentDto();
		uploaded.segmentId = 1_460_000_000L;
		uploaded.userId = "60001";
		uploaded.isUpload = 1;
		segments.addNewTrack(uploaded);
		spot.segmentId = uploaded.segmentId;
		spot.userId = "60001";
		spots.addNewTrackPoint(spot);
		segments.deleteUploadedTrack();
		assertTrue(spots.getTrackPointsById(uploaded.segmentId).isEmpty());
	}
}
