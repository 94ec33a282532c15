/*
 * ORMLite entity for one ride segment in track_segment. The ×3.6 and /1000 conversions below show
 * that speeds are kept in metres per second and distance in metres. setStatsToDto copies a
 * TripStatistics snapshot into the columns. The getters convert for display: speeds to km/h,
 * distance to km, with strings formatted by GpsUtils. getDataFromVo goes the other way for a
 * server record, turning km/h back into m/s.
 */
package com.valrario.bike.service.gps.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valrario.bike.service.gps.response.TrackDataVo;
import com.valrario.bike.service.gps.utils.GpsUtils;
import com.valrario.bike.service.gps.utils.TripStatistics;

import java.io.Serializable;

@DatabaseTable(daoClass = TrackSegmentDao.class, tableName = "track_segment")
public class TrackSegmentDto implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Generated primary key, used by ORMLite id-based calls such as delete and queryForId.
	 * segmentId is a separate, unconstrained column.
	 */
	@DatabaseField(columnName = "_id", canBeNull = false, generatedId = true, unique = true)
	private long id;
	
	/** 开始时间*/
	@DatabaseField(columnName = "startTime")
	public long startTime;

	/** 结束时间*/
	@DatabaseField(columnName = "endTime")
	public long endTime;
	
	/**段ID*/
	@DatabaseField(columnName = "segmentId")
	public long segmentId;
	
	/** 骑行里程*/
	@DatabaseField(columnName = "distance")
	public float distance;
	
	/**时长*/
	@DatabaseField(columnName = "timeLen")
	public int timeLen;
	
	/** 最大速度*/
	@DatabaseField(columnName = "maxSpeed")
	public double maxSpeed;	
	
	/** 当前速度*/
	@DatabaseField(columnName = "curspeed")
	public double curSpeed;
	
	/** 平均速度*/
	@DatabaseField(columnName = "avgSpeed")
	public double avgSpeed;	
	
	/** 卡路里*/
	@DatabaseField(columnName = "calorie")
	public float calorie;
	
	/** 海拔*/
	@DatabaseField(columnName = "maxAltitude")
	public int maxAltitude;
	
	/** 日期*/
	@DatabaseField(columnName = "date")
	public String date;
	
	/** 用户ID*/
	@DatabaseField(columnName = "userid")
	public String userId;
	
	/** 纬度*/
	@DatabaseField(columnName = "maxLat")
	public double maxLat;
	
	/** 经度*/
	@DatabaseField(columnName = "maxLng")
	public double maxLng;
	
	/** 纬度*/
	@DatabaseField(columnName = "minLat")
	public double minLat;
	
	/** 经度*/
	@DatabaseField(columnName = "minLng")
	public double minLng;
	
	/** 最大坡度*/
	@DatabaseField(columnName = "maxSlope")
	public float maxSlope;
	
	/** 最小坡度*/
	@DatabaseField(columnName = "minSlope")
	public float minSlope;
	
	/**是否上传，0未上传，1已上传*/
	@DatabaseField(columnName = "isUpload")
	public int isUpload = 0;
	
	/**骑行专用的统计对象*/
	public TripStatistics trackStats = new TripStatistics();
	
	//以下为方法*****************************************************************************/
	

	public void setStatsToDto(TripStatistics stats){
		distance = (float) stats.getTotalDistance();
		// Moving time arrives in milliseconds and is stored as whole seconds, truncated. For
		// example, 95500 ms becomes 95.
		timeLen = (int) (stats.getMovingTime()/1000);
		maxSpeed = stats.getMaxSpeed();
		avgSpeed = stats.getAverageSpeed();
		maxAltitude = (int) stats.getMaxElevation();
		// getCal reads timeLen and avgSpeed, so it must run after both are assigned above.
		calorie = (float) getCal();
		startTime = stats.getStartTime();
		
		// Stores the trip's bounding box. The right and left edges become max and min longitude;
		// the top and bottom edges become max and min latitude.
		maxLng = stats.getRightDegrees();
		maxLat = stats.getTopDegrees();
		minLng = stats.getLeftDegrees();
		minLat = stats.getBottomDegrees();
		
		maxSlope = (float) stats.getMaxGrade();
		minSlope = (float) stats.getMinGrade();
	}
	
	public double getCal(){
		// Converts timeLen from seconds to hours. For example, 1800 s gives 1800*1000/3600/1000 =
		// 0.5 h.
		double timeLenHour = timeLen*1000/3600.0f/1000.0f;
		// avgSpeed*3.6 converts m/s to km/h, so 5 m/s is passed as 18 km/h.
		return GpsUtils.calculateCalories(avgSpeed*3.6, timeLenHour);
	}
	
	public String getCalStr(){
		return GpsUtils.doubleToString(getCal());
	}
	
	public String getMaxElevationStr(){
		return "";
	}
	
	public String getMaxSpeedStr(){
		return GpsUtils.doubleToString(maxSpeed*3.6);		
	}
	
	public float getMaxSpeed(){
		return (float)(maxSpeed*3.6);
	}
	
	public String getAvgSpeedStr(){
		return GpsUtils.doubleToString(avgSpeed*3.6);		
	}
	
	public float getAvgSpeed(){
		return (float)(avgSpeed*3.6);
	}
	
	public float getCurrentSpeed() {
		return (float)(curSpeed*3.6);
	}
	
	public String getCurSpeed() {
		return GpsUtils.doubleToString(curSpeed*3.6);
	}
	
	public String getTotalDistanceStr(){
		// distance is in metres, so 12345 m is formatted as 12.345 km.
		return GpsUtils.doubleToString(distance/1000);		
	}
	
	public String getTimeLen() {
		// timeLen holds seconds, and GpsUtils.FormatMiss turns it into display text.
		return GpsUtils.FormatMiss(timeLen);		
	}
	
	public static TrackSegmentDto getDataFromVo(TrackDataVo vo, String userid) {
		TrackSegmentDto dto = new TrackSegmentDto();
		// Server speeds are in km/h and are stored as m/s, so 18 km/h becomes 5. Columns not set
		// here keep their field defaults.
		dto.avgSpeed = vo.getAvgSpeed() / 3.6;
		dto.startTime = GpsUtils.dateStringToLongInSeconds(vo.getStartTime());
		dto.endTime = GpsUtils.dateStringToLongInSeconds(vo.getEndTime());
		dto.maxSpeed = vo.getMaxSpeed() / 3.6;
		return dto;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
}
