package cn.melrenia.qjm.util;

import cn.melrenia.qjm.http.HttpClient;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Picture addresses at a wanted size, and pictures kept in a folder of the app.
 */
public class ImageHelper {

    /** The address of the picture scaled by the thumbnail service. */
    public String getSizedUrl(String url, int width, int height) {
        // For example, ".../a.jpg" at 200 by 100 gives
        // "...url=.../a.jpg&width=200&height=100&fn=a.jpg".
        return "http://thumb.media-host.example/show.do?url=" + url + "&width=" + width + "&height=" + height + "&fn=" + FileUtil.getFileName(url);
    }

    /** Where the picture at that address is kept in the folder. */
    public String getCachedPath(String url, String dir, int index) {
        // The hash in hex keeps apart different URLs that share a file name, and index keeps apart
        // copies of one URL. A hash of 0x1f3a with index 2 gives "dir/1f3a_2_a.jpg".
        return dir + "/" + Integer.toHexString(url.hashCode()) + "_" + index + "_" + FileUtil.getFileName(url);
    }

    /** Downloads the picture into the folder in the background, unless it is there. */
    public void saveImage(String url, String dir, int index) {
        String path = getCachedPath(url, dir, index);
        // Nothing is fetched for an empty or blank URL, or when a file already sits at the path.
        if (StringUtil.isEmpty(url) || new File(path).exists()) {
            return;
        }
        RequestParams params = HttpClient.buildParams(url, null, null);
        params.setSaveFilePath(path);
        // The callbacks report nothing, so the only sign of success is the file appearing at the
        // path.
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
