package com.valrario.bike.service.launcher.thirdpart;

import java.io.Serializable;

/**
 * Kinds of share content; WeChatService switches on this.
 */
public enum ShareType implements Serializable{
	TEXT,				//分享文本
	IMG,				//分享图片
	WEBPAGE,			//分享网页
	APITEXT,			//调微信接口分享文本
	APIIMG				//调微信接口分享图片
}
