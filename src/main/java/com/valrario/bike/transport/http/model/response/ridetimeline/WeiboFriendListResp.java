/*
 * Response model with no fields, so deserialising into it keeps no data.
 */
package com.valrario.bike.transport.http.model.response.ridetimeline;

public class WeiboFriendListResp {
}
