/*
 * Plain data holder for what is shared from a timeline entry: a text, a picture, a link, a type
 * string and a numeric id, each read and written through a matching getter and setter.
 */
package com.valrario.bike.transport.http.model.response.ridetimeline;

public class Share {
    private String shareText;
    private String sharePic;
    private String shareLink;
    private String shareType;
    /**
     * shareId is a primitive int, so it reads 0 when never set, while the String fields read null.
     */
    private int shareId;

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public int getShareId() {
        return shareId;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }
}
