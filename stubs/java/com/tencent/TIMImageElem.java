// Stand-in for the Tencent IM SDK's TIMImageElem (com.tencent, 2.x): a picture. Sending uploads the
// file at setPath to the stand-in IM server ({"kind":"image","name":..,"data":base64}); the server
// keeps it and answers its URL ({"kind":"image","url":..}), which getImageList() then holds.
package com.tencent;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TIMImageElem extends TIMElem {

    private String path;
    private final ArrayList<TIMImage> images = new ArrayList<TIMImage>();

    public TIMImageElem() {
    }

    /** The local file to send. */
    public void setPath(String path) {
        this.path = path;
    }

    /** The uploaded picture (one entry) once the message was sent or received; empty before. */
    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    @Override
    JSONObject toJson() throws JSONException, IOException {
        JSONObject o = new JSONObject().put("kind", "image");
        if (!images.isEmpty()) {
            return o.put("url", images.get(0).getUrl());
        }
        if (path == null) {
            throw new IOException("image element without a path");
        }
        File file = new File(path);
        return o.put("name", file.getName())
                .put("data", Base64.encodeToString(readFile(file), Base64.NO_WRAP));
    }

    @Override
    void update(JSONObject stored) {
        String url = stored.optString("url");
        if (url.length() > 0) {
            // One URL stands for every size, where the SDK's list holds separate original,
            // thumbnail and large pictures.
            images.clear();
            images.add(new TIMImage(url));
        }
    }

    static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
