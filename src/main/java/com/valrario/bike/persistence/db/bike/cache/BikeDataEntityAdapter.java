/*
 * Converts between cached BikeDayEntity rows and the HTTP response model of daily bike data, in
 * both directions. Each day maps to one BikeData holding the date, a BikeDayInfo with the day
 * totals and a list of BikeSegment, and each segment field is copied one to one. The time length
 * is held as a String in the entities and as a long in the response model, so both directions
 * convert it.
 */
package com.valrario.bike.persistence.db.bike.cache;

import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.bike.persistence.db.bike.BikeDayEntity;
import com.valrario.bike.persistence.db.bike.BikeSegmentEntity;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayInfo;
import com.valrario.bike.transport.http.model.response.bike.data.BikeSegment;

import java.util.ArrayList;
import java.util.List;

public class BikeDataEntityAdapter implements ICacheEntityAdapter<List<BikeDayEntity>, ArrayData<BikeData<BikeDayInfo>>> {
    @Override
    public Class getEntityType() {
        return BikeDayEntity.class;
    }

    @Override
    public ArrayData<BikeData<BikeDayInfo>> transformFromEntity(List<BikeDayEntity> enti){
        List<BikeData<BikeDayInfo>> bikeDatas=new ArrayList<BikeData<BikeDayInfo>>();
        ArrayData<BikeData<BikeDayInfo>> result= new ArrayData<BikeData<BikeDayInfo>>();
        for(int i=0;i<enti.size();i++){
            BikeData<BikeDayInfo> data=new BikeData();
            BikeDayInfo dayInfo=new BikeDayInfo();
            data.setDate(enti.get(i).getDate());
            // The info object is attached before its fields are set; the later setters fill the
            // same instance.
            data.setInfo(dayInfo);

            List<BikeSegment> segments=new ArrayList<BikeSegment>();
            for(BikeSegmentEntity segmentEntity:enti.get(i).getSegments()){
                BikeSegment segment=new BikeSegment();
                segment.setAvgSpeed(segmentEntity.getAvgSpeed());
                segment.setCalori(segmentEntity.getCalori());
                segment.setDistance(segmentEntity.getDistance());
                segment.setEndTime(segmentEntity.getEndTime());
                segment.setMaxAltitude(segmentEntity.getMaxAltitude());
                segment.setMaxSpeed(segmentEntity.getMaxSpeed());
                segment.setStartTime(segmentEntity.getStartTime());
                // Long.valueOf parses the stored text, so a timeLen of "3600" becomes 3600; text
                // that is not a whole number throws NumberFormatException.
                segment.setTimeLen(Long.valueOf(segmentEntity.getTimeLen()));

                segments.add(segment);
            }

            data.setList(segments);
            dayInfo.setAvgSpeed(enti.get(i).getAvgSpeed());
            dayInfo.setCalori(enti.get(i).getCalori());
            dayInfo.setDistance(enti.get(i).getDistance());
            dayInfo.setMaxAltitude(enti.get(i).getMaxAltitude());
            dayInfo.setMaxSpeed(enti.get(i).getMaxSpeed());
            dayInfo.setTimeLen(Long.valueOf(enti.get(i).getTimeLen()));

            bikeDatas.add(data);
        }

        result.setList(bikeDatas);
        return result;
    }

    @Override
    public List<BikeDayEntity> transformToEntity(ArrayData<BikeData<BikeDayInfo>> base) {
        List<BikeDayEntity> arrayData=new ArrayList<BikeDayEntity>();
        for(BikeData<BikeDayInfo> data:base.getList()){
            BikeDayInfo dayInfo=data.getInfo();
            BikeDayEntity dayEntity=new BikeDayEntity();
            dayEntity.setUserId(AppState.getInstance().getUserId());
            dayEntity.setImei(AppState.currentImei);
            dayEntity.setTimestamp(DateUtils.parseDateToMillis(data.getDate()));
            dayEntity.setDate(data.getDate());
            dayEntity.setAvgSpeed(dayInfo.getAvgSpeed());
            dayEntity.setCalori(dayInfo.getCalori());
            dayEntity.setDistance(dayInfo.getDistance());
            dayEntity.setMaxAltitude(dayInfo.getMaxAltitude());
            dayEntity.setMaxSpeed(dayInfo.getMaxSpeed());
            // String.valueOf turns a time length of 3600 into "3600", the form transformFromEntity
            // parses back.
            dayEntity.setTimeLen(String.valueOf(dayInfo.getTimeLen()));

            for (BikeSegment segment : data.getList()){
                BikeSegmentEntity segmentEntity=new BikeSegmentEntity();
                segmentEntity.setAvgSpeed(segment.getAvgSpeed());
                segmentEntity.setCalori(segment.getCalori());
                segmentEntity.setDistance(segment.getDistance());
                segmentEntity.setEndTime(segment.getEndTime());
                segmentEntity.setMaxAltitude(segment.getMaxAltitude());
                segmentEntity.setMaxSpeed(segment.getMaxSpeed());
                segmentEntity.setStartTime(segment.getStartTime());
                segmentEntity.setTimeLen(String.valueOf(segment.getTimeLen()));

                dayEntity.addSegment(segmentEntity);
            }

            arrayData.add(dayEntity);
        }

        return arrayData;
    }
}
