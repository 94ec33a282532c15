/*
 * Flat holder for a cached profile plus rank and ride figures. ProfileDetailDao fills its fields
 * by reflection, matching each field name to a preference key, and getUser copies the personal
 * fields into a User.
 */
package com.valrario.bike.persistence.sharedpref.user;

import com.valrario.bike.transport.http.model.response.mine.info.User;

public class ProfileDetail {

	//User
	public String userId;
	public String nickname;
	public String photo;
	public String phone;
	public String signature;
	public String gender;
	public String birthday;
	
	public String weight;
	public String height;
	
	//Rank
	public String rank;
	public int rankLimit;
	public int rankLimit0;
	public int rankLimit1;
	public int rankLimit2;
	public String rankTips;
	
	public int rankUserId;
	public long timeLen;
	public String distance;
	public String rankdistance;
	public String calori;
	public String date;
	
	/**
	 * Rank, time, distance and date fields are not copied. Weight or height text that is not a
	 * number, such as "abc", makes Double.valueOf throw NumberFormatException.
	 */
	public com.valrario.bike.transport.http.model.response.mine.info.User getUser(){
		User u = new User();
		u.setUserId(userId);
		u.setNickname(nickname);
		u.setPhoto(photo);
		u.setPhone(phone);
		u.setSignature(signature);
		u.setGender(gender);
		u.setBirthday(birthday);
		// weight and height may hold integer or decimal text (decimals are truncated); null or
		// an empty string leaves the User value unset.
		if(this.weight != null && !this.weight.isEmpty()){
			u.setWeight(Double.valueOf(this.weight).intValue());
		}
		if(this.height != null && !this.height.isEmpty()){
			u.setHeight(Double.valueOf(this.height).intValue());
		}
		return u;
	}
}
