package android.support.v7;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

class is extends RequestHandler {

    private static final int ASSET_PREFIX_LENGTH = "file:///android_asset/".length();

    private final AssetManager assets;

    public is(Context context) {
        assets = context.getAssets();
    }

    @Override
    public boolean canHandleRequest(Request request) {
        Uri uri = request.uri;
        // Matches file URIs whose first path segment is android_asset.
        return ("file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0)));
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
        InputStream is = assets.open(getFilePath(request));
        return new RequestHandler.Result(is, Picasso.LoadedFrom.DISK);
    }

    static String getFilePath(Request request) {
        return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

}
