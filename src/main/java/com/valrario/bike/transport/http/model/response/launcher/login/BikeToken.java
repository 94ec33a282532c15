/*
 * Wraps one bikeToken string with a getter and setter, and it starts null.
 */
package com.valrario.bike.transport.http.model.response.launcher.login;

public class BikeToken {
	private String bikeToken;

	public String getBikeToken() {
		return bikeToken;
	}

	public void setBikeToken(String bikeToken) {
		this.bikeToken = bikeToken;
	}
}
