package com.valrario.bike.persistence.db.rank;

import com.j256.ormlite.field.DatabaseField;

/**
 * The columns of a cached ranking row, shared by the today, week and total tables; mainuser_id is
 * the signed-in user the row was cached for.
 */
public abstract class RankEntity {
    @DatabaseField(generatedId = true, columnName = "id")
    private Long id;
    @DatabaseField(columnName = "mainuser_id")
    private int mainUserId;
    @DatabaseField(columnName = "user_id")
    private int userId;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "photo")
    private String photo;
    @DatabaseField(columnName = "distance")
    private float distance;
    @DatabaseField(columnName = "date")
    private String date;

    public int getMainUserId() {
        return mainUserId;
    }

    public void setMainUserId(int mainUserId) {
        this.mainUserId = mainUserId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
