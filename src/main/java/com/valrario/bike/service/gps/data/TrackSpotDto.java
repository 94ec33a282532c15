/*
 * ORMLite entity for one GPS point in track_spot, with converters from an Android Location, to a
 * Location, and from a server PointVo. locToDto fills only the raw ori coordinates. lng, lat,
 * address, floor, segmentId and userId are left for the caller to set.
 */
package com.valrario.bike.service.gps.data;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valrario.bike.service.gps.response.PointVo;
import com.valrario.bike.service.gps.utils.GpsUtils;

@DatabaseTable(daoClass = TrackSpotDao.class, tableName = TrackSpotDto.TABLE_NAME)
public class TrackSpotDto {

	/**
	 * Shared constant, so the table annotation and any code building SQL use the same table name.
	 */
	public static final String TABLE_NAME = "track_spot";
	
	@DatabaseField(columnName = "_id", canBeNull = false, generatedId = true, unique = true)
	private long id;
	
	/**段ID*/
	@DatabaseField(columnDefinition = "segmentId")
	public long segmentId;

	/** 经度 */
	@DatabaseField(columnDefinition = "lng")
	public double lng;
	
	/** 纬度 */
	@DatabaseField(columnDefinition = "lat")
	public double lat;
	
	/** 未经校正的经度 */
	@DatabaseField(columnDefinition = "oriLng")
	public double oriLng;
	
	/** 未经校正的纬度 */
	@DatabaseField(columnDefinition = "oriLat")
	public double oriLat;

	/** 地址*/
	@DatabaseField(columnDefinition = "address")
	public String address;

	/**海拔，米*/
	@DatabaseField(columnName = "elevation")
	public double altitude;

	/**楼层*/
	@DatabaseField(columnDefinition = "floor")
	public int floor = 0;
	
	/** 定位精度，米*/
	@DatabaseField(columnDefinition = "horAccuracy")
	public double horAccuracy;

	/** 海拔精度，米*/
	@DatabaseField(columnDefinition = "verAccuracy")
	public double verAccuracy;

	/**速度*/
	@DatabaseField(columnName = "speed")
	public float speed;

	/** 采集时间*/
	@DatabaseField(columnDefinition = "ptime")
	public long ptime;
	
	/** 用户ID*/
	@DatabaseField(columnName = "userid")
	public String userId;

	/** 方向*/
	@DatabaseField(columnName = "direction")
	public double direction;
	
	public static TrackSpotDto locToDto(Location loc) {
		TrackSpotDto item = new TrackSpotDto();
		// Location gives speed in metres per second and time in epoch milliseconds, so speed and
		// ptime keep those units.
		item.speed = loc.getSpeed();
		item.oriLng = loc.getLongitude();
		item.oriLat = loc.getLatitude();
		item.altitude = loc.getAltitude();
		item.direction = loc.getBearing();
		item.ptime = loc.getTime();
		item.horAccuracy = loc.getAccuracy();
		// Location offers a single accuracy figure, so it fills both the horizontal and vertical
		// accuracy fields.
		item.verAccuracy = loc.getAccuracy();
		return item;
	}
	
	public static Location dtoToLoc(TrackSpotDto trackItem) {
		Location loc = new Location("700");
		// Only altitude and speed are copied back; position, time and bearing keep the Location
		// defaults.
		loc.setAltitude(trackItem.altitude);
		loc.setSpeed(trackItem.speed);
		return loc;
	}

	public static TrackSpotDto voToDto(PointVo vo) {
		TrackSpotDto dto = new TrackSpotDto();
		dto.direction = vo.getDirection();
		// Kept in milliseconds, as recorded points are; PointVo carries no position to copy.
		dto.ptime = GpsUtils.dateStringToLongInSeconds(vo.getPtTime()).longValue() * 1000;
		return dto;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
