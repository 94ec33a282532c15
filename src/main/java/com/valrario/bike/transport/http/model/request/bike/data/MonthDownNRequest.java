package com.valrario.bike.transport.http.model.request.bike.data;

import com.valrario.bike.transport.http.constant.HttpConstant;
import com.valrario.bike.transport.http.model.annotation.IgnoreField;
import com.valrario.bike.transport.http.model.request.bike.base.BaseBikeRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * num months of data counting back from date.
 */
public class MonthDownNRequest extends BaseBikeRequest {
    @IgnoreField
    private Date time;
    private int userId;
    private int num;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Also sets date to the given day as "yyyy-MM-dd".
     */
    public void setTime(Date time) {
        this.time = time;
        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }

    @Override
    public String getUrl() {
        return HttpConstant.BikeData.DATA_MONTH_DOWN_N_URL;
    }
}
