/*
 * Maps one row of the black table (blocked user id, owner id, creation time, nickname and photo),
 * with column names from ChatMapping. daoClass makes ORMLite build a BlackDao for it, and the
 * no-argument constructor lets ORMLite create instances from rows.
 */
package com.valrario.bike.persistence.db.chat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * 黑名单
 */
@DatabaseTable(daoClass = BlackDao.class, tableName = BlackEntity.TABLE_NAME)
public class BlackEntity {
	public static final String TABLE_NAME = "black";
	/**
	 * Generated by the database on insert; BlackDao.addBlack reads it back after create.
	 */
	@DatabaseField(canBeNull = false, columnName = ChatMapping._ID, generatedId = true, unique = true)
	private long id;
	@DatabaseField(columnName = ChatMapping.CUR_USERID)
	private long curUserId;
	@DatabaseField(columnName = ChatMapping.BLACK_USERID)
	private long blackUserid;
	@DatabaseField(columnName = ChatMapping.CREATE_TIME)
	private long createTime;
	/**
	 * Nickname and photo have no accessors here; they are set through the five-argument
	 * constructor and read by toString and the ORM.
	 */
	@DatabaseField(columnName = ChatMapping.NICKNAME)
	private String nickname;
	@DatabaseField(columnName = ChatMapping.PHOTO)
	private String photo;
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getCurUserId() {
		return curUserId;
	}
	public void setCurUserId(long curUserId) {
		this.curUserId = curUserId;
	}
	public long getBlackUserid() {
		return blackUserid;
	}
	public void setBlackUserid(long blackUserid) {
		this.blackUserid = blackUserid;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	@Override
	public String toString() {
		return "BlackDto [curUserId=" + curUserId + ", blackUserid=" + blackUserid + ", createTime=" + createTime
				+ ", nickname=" + nickname + ", photo=" + photo + "]";
	}
	public BlackEntity() {
		super();
	}
	/**
	 * Leaves id at 0, so create assigns a generated one.
	 */
	public BlackEntity(long curUserId, long blackUserid, long createTime, String nickname, String photo) {
		super();
		this.curUserId = curUserId;
		this.blackUserid = blackUserid;
		this.createTime = createTime;
		this.nickname = nickname;
		this.photo = photo;
	}
	
}
