package android.support.v7;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

class is extends jq {

    private static final int ASSET_PREFIX_LENGTH = "file:///android_asset/".length();

    private final AssetManager assets;

    public is(Context context) {
        assets = context.getAssets();
    }

    @Override
    public boolean a(jo request) {
        Uri uri = request.d;
        // Matches file URIs whose first path segment is android_asset.
        return ("file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
    }

    @Override
    public jq.a a(jo request, int networkPolicy) throws IOException {
        InputStream is = assets.open(getFilePath(request));
        return new jq.a(is, jl.d.DISK);
    }

    static String getFilePath(jo request) {
        return request.d.toString().substring(ASSET_PREFIX_LENGTH);
    }

}
