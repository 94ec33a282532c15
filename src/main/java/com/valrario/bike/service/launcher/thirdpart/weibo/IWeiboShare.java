/*
 * Declares five parameterless Weibo share actions: text, image, link, API text and API image.
 */
package com.valrario.bike.service.launcher.thirdpart.weibo;

public interface IWeiboShare {
    /** 只分享文字 */
    void shareText();

    /** 只分享图片 */
    void shareImg();

    /** 只分享链接 */
    void shareWeb();

    /** 只分享文字 */
    void shareApiText();

    /** 只分享图片 */
    void shareApiImg();
}
