/*
 * Converts between cached week rows (a BikeWeekEntity with its BikeWeekDayEntity days) and the
 * response shape (an ArrayData list of BikeTotalInfo, each carrying a day list). transformToEntity
 * builds unsaved weeks in the form BikeWeekDataDao.saveCahceData stores, and transformFromEntity
 * rebuilds a response from week entities. Both directions map item for item and keep the order of
 * weeks and days.
 */
package com.valrario.bike.persistence.db.bike.cache;

import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.bike.persistence.db.bike.BikeWeekDayEntity;
import com.valrario.bike.persistence.db.bike.BikeWeekEntity;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:周数据的transform
 */
public class BikeWeekDataEntityAdapter implements ICacheEntityAdapter<List<BikeWeekEntity>, ArrayData<BikeTotalInfo>> {
    @Override
    public Class getEntityType() {
        return BikeWeekEntity.class;
    }

    @Override
    public ArrayData<BikeTotalInfo> transformFromEntity(List<BikeWeekEntity> bikeWeekEntities) {
        ArrayData<BikeTotalInfo> arrayData = new ArrayData<BikeTotalInfo>();
        ArrayList<BikeTotalInfo> weekInfos = new ArrayList<BikeTotalInfo>();
        for (int i = 0; i < bikeWeekEntities.size(); i++) {
            BikeTotalInfo bikeWeekInfo = new BikeTotalInfo();
            bikeWeekInfo.setCalori(bikeWeekEntities.get(i).getCalori());
            bikeWeekInfo.setDistance(bikeWeekEntities.get(i).getDistance());
            bikeWeekInfo.setStart(bikeWeekEntities.get(i).getStart());
            bikeWeekInfo.setEnd(bikeWeekEntities.get(i).getEnd());
            // Duration is text in the entity and is parsed back to a number; text that is not a
            // whole number makes Long.valueOf throw NumberFormatException, uncaught here.
            bikeWeekInfo.setTimeLen(Long.valueOf(bikeWeekEntities.get(i).getTimeLen()));
            //周数据里的天数据
            ArrayList<com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance> bikeDayInfos =
                    new ArrayList<com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance>();
            // Days come from getWeekDays, the accessor BikeWeekDataDao also uses to find a stored
            // week's days before deleting them.
            for (BikeWeekDayEntity bikeWeekDayEntity : bikeWeekEntities.get(i).getWeekDays()) {
                com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance bikeDayInfo = new com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance();
                bikeDayInfo.setDate(bikeWeekDayEntity.getDate());
                bikeDayInfo.setDistance(bikeWeekDayEntity.getDistance());
                bikeDayInfos.add(bikeDayInfo);
            }
            bikeWeekInfo.setDayList(bikeDayInfos);
            weekInfos.add(bikeWeekInfo);
        }
        arrayData.setList(weekInfos);
        return arrayData;
    }

    @Override
    public List<BikeWeekEntity> transformToEntity(ArrayData<BikeTotalInfo> bikeWeekInfoArrayData) {
        List<BikeWeekEntity> bikeWeekEntities = new ArrayList<BikeWeekEntity>();
        for (BikeTotalInfo bikeWeekInfo : bikeWeekInfoArrayData.getList()) {
            BikeWeekEntity bikeWeekEntity = new BikeWeekEntity();
            // Owner and device are taken from the global AppState when this runs, not from the
            // response. loadCacheData filters on the same two values, so rows built under another
            // user or device are not returned later.
            bikeWeekEntity.setUserId(AppState.getInstance().getUserId());
            bikeWeekEntity.setImei(AppState.currentImei);
            bikeWeekEntity.setDistance(bikeWeekInfo.getDistance());
            // A timeLen of 3600 is stored as the text "3600" and parsed back by
            // transformFromEntity.
            bikeWeekEntity.setTimeLen(String.valueOf(bikeWeekInfo.getTimeLen()));
            bikeWeekEntity.setCalori(bikeWeekInfo.getCalori());
            bikeWeekEntity.setStart(bikeWeekInfo.getStart());
            bikeWeekEntity.setEnd(bikeWeekInfo.getEnd());
            // The timestamp is taken from the week's end date and is what loadCacheData orders
            // by.
            bikeWeekEntity.setTimestamp(DateUtils.parseDateToMillis(bikeWeekInfo.getEnd()));

            for (com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance bikeDayInfo : bikeWeekInfo.getDayList()) {
                BikeWeekDayEntity bikeWeekDayEntity = new BikeWeekDayEntity();
                bikeWeekDayEntity.setDate(bikeDayInfo.getDate());
                bikeWeekDayEntity.setDistance(bikeDayInfo.getDistance());
                bikeWeekDayEntity.setBikeWeek(bikeWeekEntity);
                // Each day points back to its week and joins it through addFakeWeekDay;
                // saveCahceData creates day rows from getFakeWeekDays.
                bikeWeekEntity.addFakeWeekDay(bikeWeekDayEntity);
            }
            bikeWeekEntities.add(bikeWeekEntity);
        }
        return bikeWeekEntities;
    }
}
