/*
 * Wraps one experienceKey string with a getter and setter, and it stays null until set.
 */
package com.valrario.bike.transport.http.model.response.launcher.login;

public class ExperienceKey {
	private String experienceKey;

	public String getExperienceKey() {
		return experienceKey;
	}

	public void setExperienceKey(String experienceKey) {
		this.experienceKey = experienceKey;
	}
}
