// Stand-in for the old WeChat SDK's WXImageObject: image content of a share, either the encoded
// bytes of a bitmap (taken at once, as callers recycle the bitmap afterwards) or a file path.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    private byte[] mImageData;
    private String mImagePath;

    public WXImageObject() {
    }

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        mImageData = out.toByteArray();
    }

    public void setImagePath(String path) {
        mImagePath = path;
    }
}
