package com.valrario.bike.service.launcher.thirdpart;

/**
 * Share targets, one per platform.
 */
public enum ShareToType {
	WECHATTIMELINE,			//微信朋友圈
	WECHATFRIENDS,			//微信好友
	WEIBO,					//微博
	QQ						//QQ
}
