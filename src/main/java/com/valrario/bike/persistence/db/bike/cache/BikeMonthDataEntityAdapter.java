/*
 * Converts between cached month rows (a BikeMonthEntity with its BikeMonthDayEntity days) and the
 * response shape (an ArrayData list of BikeTotalInfo, each carrying a day list). transformToEntity
 * builds unsaved entities from a response, and transformFromEntity rebuilds a response from
 * entities. Both map item for item and keep the order of months and of days.
 */
package com.valrario.bike.persistence.db.bike.cache;

import com.valrario.bike.application.AppState;
import com.valrario.bike.component.util.DateUtils;
import com.valrario.bike.persistence.base.cache.ICacheEntityAdapter;
import com.valrario.bike.persistence.db.bike.BikeMonthDayEntity;
import com.valrario.bike.persistence.db.bike.BikeMonthEntity;
import com.valrario.bike.transport.http.model.response.base.data.sub.ArrayData;
import com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance;
import com.valrario.bike.transport.http.model.response.bike.data.BikeTotalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:月数据adapter
 */
public class BikeMonthDataEntityAdapter implements ICacheEntityAdapter<List<BikeMonthEntity>, ArrayData<BikeTotalInfo>> {
    @Override
    public Class getEntityType() {
        return BikeMonthEntity.class;
    }

    /**
     * Each entity becomes one fresh BikeTotalInfo; an empty entity list gives an ArrayData holding
     * an empty list, not null.
     */
    @Override
    public ArrayData<BikeTotalInfo> transformFromEntity(List<BikeMonthEntity> bikeMonthEntities) {
        ArrayData<BikeTotalInfo> arrayData = new ArrayData<BikeTotalInfo>();
        ArrayList<BikeTotalInfo> monthInfos = new ArrayList<BikeTotalInfo>();
        for (int i = 0; i < bikeMonthEntities.size(); i++) {
            BikeTotalInfo bikeMonthInfo = new BikeTotalInfo();
            bikeMonthInfo.setCalori(bikeMonthEntities.get(i).getCalori());
            bikeMonthInfo.setDistance(bikeMonthEntities.get(i).getDistance());
            bikeMonthInfo.setStart(bikeMonthEntities.get(i).getStart());
            bikeMonthInfo.setEnd(bikeMonthEntities.get(i).getEnd());
            // The entity holds the duration as text, so it is parsed back here; text that is not a
            // whole number makes Long.valueOf throw NumberFormatException, which is not caught.
            bikeMonthInfo.setTimeLen(Long.valueOf(bikeMonthEntities.get(i).getTimeLen()));
            //月数据里的天数据
            ArrayList<com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance> bikeDayInfos =
                    new ArrayList<com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance>();
            // Days are read through getMonthDays, a different accessor from addFakeMonthDay, which
            // transformToEntity uses to attach them.
            for (BikeMonthDayEntity bikeMonthDayEntity : bikeMonthEntities.get(i).getMonthDays()) {
                com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance bikeDayInfo = new com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance();
                bikeDayInfo.setDate(bikeMonthDayEntity.getDate());
                bikeDayInfo.setDistance(bikeMonthDayEntity.getDistance());
                bikeDayInfos.add(bikeDayInfo);
            }
            bikeMonthInfo.setDayList(bikeDayInfos);
            monthInfos.add(bikeMonthInfo);
        }
        arrayData.setList(monthInfos);
        return arrayData;
    }

    /**
     * The response list must not be null, since the for-each would throw NullPointerException.
     */
    @Override
    public List<BikeMonthEntity> transformToEntity(ArrayData<BikeTotalInfo> bikeMonthInfoList) {
        List<BikeMonthEntity> bikeMonthEntities = new ArrayList<BikeMonthEntity>();
        for (BikeTotalInfo bikeMonthInfo : bikeMonthInfoList.getList()) {
            BikeMonthEntity bikeMonthEntity = new BikeMonthEntity();
            // Owner and device come from the global AppState at conversion time, not from the
            // response, so the rows are filed under whoever is current when this runs.
            bikeMonthEntity.setUserId(AppState.getInstance().getUserId());
            bikeMonthEntity.setImei(AppState.currentImei);
            bikeMonthEntity.setDistance(bikeMonthInfo.getDistance());
            // Duration is kept as text: a timeLen of 3600 is stored as "3600" and parsed back by
            // transformFromEntity.
            bikeMonthEntity.setTimeLen(String.valueOf(bikeMonthInfo.getTimeLen()));
            bikeMonthEntity.setCalori(bikeMonthInfo.getCalori());
            bikeMonthEntity.setStart(bikeMonthInfo.getStart());
            bikeMonthEntity.setEnd(bikeMonthInfo.getEnd());
            // The timestamp comes from the end date, so cache queries that order by timestamp
            // sort months by their last day.
            bikeMonthEntity.setTimestamp(DateUtils.parseDateToMillis(bikeMonthInfo.getEnd()));

            for (com.valrario.bike.transport.http.model.response.bike.data.BikeDayDistance bikeDayInfo : bikeMonthInfo.getDayList()) {
                BikeMonthDayEntity bikeMonthDayEntity = new BikeMonthDayEntity();
                bikeMonthDayEntity.setDate(bikeDayInfo.getDate());
                bikeMonthDayEntity.setDistance(bikeDayInfo.getDistance());
                // Each day points back to its month and joins the month through addFakeMonthDay,
                // where a caller saving the month can reach it.
                bikeMonthDayEntity.setBikeMonth(bikeMonthEntity);
                bikeMonthEntity.addFakeMonthDay(bikeMonthDayEntity);
            }
            bikeMonthEntities.add(bikeMonthEntity);
        }
        return bikeMonthEntities;
    }
}
