/*
 * Fetches JSON over Volley, unwraps the server's envelope, turns the result into T with Gson and
 * keeps raw responses in a file cache keyed by URL and caller parameters. A caller sets cached,
 * fromCache and setParams, then calls get or post. request may first read the file cache on a new
 * thread and answer from it; otherwise a JoyMeGsonRequest goes onto one shared queue. On Volley's
 * worker, parseNetworkResponse runs detachData, which fills msg, rs and mPageInfo and may write
 * the cache. Those fields and mCacheData then go to whichever callback onResponse or
 * onErrorResponse picks.
 */
package com.meldarex.androidapp.app;

import android.net.Uri;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.meldarex.androidapp.bean.PageInfo;
import com.meldarex.androidapp.utils.FileUtils;
import com.meldarex.androidapp.utils.TextUtils;
import com.meldarex.androidapp.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.meldarex.androidapp.utils.UrlUtils;

/**
 * Acts as listener and error listener of each request it queues, so the callbacks read the fields
 * that parsing on the worker thread wrote.
 */
public abstract class JoyMeRequest<T> implements Response.Listener,
        Response.ErrorListener {
    /**
     * Shared by all instances and made on first use in getRequestQueue; volatile keeps the
     * double-checked creation there from publishing a half-built queue.
     */
    private static volatile RequestQueue mRequestQueue;
    /**
     * msg and rs are taken from the envelope's "msg" and "rs" by detachData and keep their last
     * values, so callbacks get whatever the last parsed envelope held, or null and 0 before any.
     */
    private String msg = null;
    private int rs = 0;
    /**
     * When true, detachData writes each accepted network body to disk; it has no effect on cache
     * reads.
     */
    private boolean mCached = true;
    /**
     * When true, request tries the file cache first and skips the network on a hit.
     */
    private boolean mFromCache = false;
    private Class<T> mClazz;
    private Type mType;
    private Map<String, String> mParams;
    private String mUrl = null;
    /**
     * Filled only by loadCahce, on a fromCache read or when a network error arrives, so error
     * hooks can be handed the last stored data.
     */
    private T mCacheData = null;
    /**
     * Holds only the caller's map, not the defaults merged into mParams, and together with mUrl
     * forms the cache key.
     */
    private Map<String, String> cache_Params;
    private PageInfo mPageInfo = null;
    /**
     * Fallback when the URL is in neither list; -1 is also the name of the directory that
     * clearExpires skips.
     */
    private long mExpires = -1;

    public JoyMeRequest() {
        mParams = JoymeApp.getContext().getDefaultParams();
    }

    /**
     * 6 h × 3,600,000 ms = 21,600,000; 48 h gives 172,800,000. Each value becomes a directory name
     * under the cache root.
     */
    private final long SIX_HOUR = 21600000L;
    private final long FORTY_EIGHT_HOUR = 172800000L;
    private final String[] SIX_HOUR_EXPIRES_URL = new String[]{
            UrlUtils.SPECIAL_LIST,
            UrlUtils.NEWSET_LIST,
            UrlUtils.RECOM_LIST,
            UrlUtils.MORE_GAME,
            UrlUtils.TAG_URL,
            "http://marticle.gamehub.example/json/archivelist",
            "http://marticle.gamehub.example/json/game",
    };
    private final String[] FORTY_EIGHT_HOUR_EXPIRES_URL = new String[]{
            "http://marticle.gamehub.example/json" };

    /**
     * Example: a URL containing the 48-hour prefix and none of the six-hour entries gives
     * 172,800,000; an empty mUrl or a URL matching neither list gives mExpires, -1 unless changed.
     */
    private long getExpires() {
        if (!TextUtils.isEmpty(mUrl)) {
            for (String six : SIX_HOUR_EXPIRES_URL) {
                if (mUrl.contains(six))
                    return SIX_HOUR;
            }
            for (String forty_eight : FORTY_EIGHT_HOUR_EXPIRES_URL) {
                if (mUrl.contains(forty_eight))
                    return FORTY_EIGHT_HOUR;
            }
        }
        return mExpires;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Must be set before get or post, since detachData reads the flag while parsing the response.
     */
    public JoyMeRequest cached(boolean cached) {
        this.mCached = cached;
        return this;
    }

    /**
     * Read only when get or post starts the request.
     */
    public JoyMeRequest fromCache(boolean fromCache) {
        this.mFromCache = fromCache;
        return this;
    }

    public void get(final Class<T> clazz, final String url) {
        request(clazz, Request.Method.GET, url);
    }

    public void get(final Type type, final String url) {
        request(type, Request.Method.GET, url);
    }

    public void post(final Type type, final String url) {
        request(type, Request.Method.POST, url);
    }

    public void post(final Class<T> clazz, final String url) {
        request(clazz, Request.Method.POST, url);
    }

    /**
     * Each call builds the map afresh from the app's defaults and overlays params, so a caller key
     * replaces a default of the same name; null leaves only the defaults. cache_Params keeps the
     * caller's map itself.
     */
    public JoyMeRequest setParams(Map<String, String> params) {
        this.cache_Params = params;
        if (params != null) {
            mParams = JoymeApp.getContext().getDefaultParams();
            mParams.putAll(params);
        } else {
            mParams = JoymeApp.getContext().getDefaultParams();
        }
        return this;
    }

    /**
     * mUrl and mClazz are set first because loadCahce, run on the new thread, builds the cache key
     * and parses with them. On a hit the cached value is posted through JoymeApp.post and no
     * network request is made; on a miss the request is queued from that thread.
     */
    private void request(final Class<T> clazz, final int method,
            final String url) {
        mUrl = url;
        mClazz = clazz;
        if (mFromCache) {
            new Thread() {
                @Override
                public void run() {
                    loadCahce();
                    if (mCacheData != null) {
                        JoymeApp.post(new Runnable() {
                            @Override
                            public void run() {
                                onResponse(mCacheData, msg, rs, mPageInfo);
                            }
                        });
                    } else {
                        invokeRequest(clazz, method, url);
                    }
                }
            }.start();
        } else {
            invokeRequest(clazz, method, url);
        }
    }

    /**
     * POST sends mParams as the form body; GET puts them in the query through buildUrlWithParams.
     * If building the request throws, onError is posted and nothing is queued.
     */
    private void invokeRequest(final Class<T> clazz, final int method,
            final String url) {
        GsonRequest gsonRequest = null;
        try {
            if (method == Request.Method.POST) {
                gsonRequest = new JoyMeGsonRequest(clazz, method, url, this,
                        this, mParams);
            } else {
                gsonRequest = new JoyMeGsonRequest(clazz, method,
                        buildUrlWithParams(url, mParams), this, this);
            }
        } catch (final Exception e) {
            JoymeApp.post(new Runnable() {
                @Override
                public void run() {
                    onError(new VolleyError(e), mCacheData, msg, rs, mPageInfo);
                }
            });
            return;
        }
        getRequestQueue().add(gsonRequest);

    }

    /**
     * Same flow as the Class overload, but loadCahce and detachData use mType, which takes
     * precedence over mClazz whenever it is set.
     */
    private void request(final Type type, final int method, final String url) {
        mUrl = url;
        mType = type;
        if (mFromCache) {
            new Thread() {
                @Override
                public void run() {
                    loadCahce();
                    if (mCacheData != null) {
                        JoymeApp.post(new Runnable() {
                            @Override
                            public void run() {
                                onResponse(mCacheData, msg, rs, mPageInfo);
                            }
                        });
                    } else {
                        invokeRequest(type, method, url);
                    }
                }
            }.start();
        } else {
            invokeRequest(type, method, url);
        }
    }

    void invokeRequest(final Type type, final int method, final String url) {
        GsonRequest gsonRequest = null;
        try {
            if (method == Request.Method.POST) {
                gsonRequest = new JoyMeGsonRequest(type, method, url, this,
                        this, mParams);
            } else {
                gsonRequest = new JoyMeGsonRequest(type, method,
                        buildUrlWithParams(url, mParams), this, this);
            }
        } catch (final Exception e) {
            JoymeApp.post(new Runnable() {
                @Override
                public void run() {
                    onError(new VolleyError(e), mCacheData, msg, rs, mPageInfo);
                }
            });
            return;
        }
        getRequestQueue().add(gsonRequest);

    }

    /**
     * Returns url unchanged when it is empty or params is null or empty. Otherwise pairs are
     * appended in the map's iteration order, each key and value URL-encoded. Example: "a" with
     * {x=1, y=a b} gives "a?x=1&y=a%20b". "?" is always used first, even if url already has a
     * query.
     */
    String buildUrlWithParams(String url, Map<String, String> params) {
        if (!TextUtils.isEmpty(url) && params != null && params.size() != 0) {
            StringBuffer buffer = new StringBuffer(url);
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String paramsItem = Uri.encode(entry.getKey()) + "=" + Uri.encode(entry.getValue());
                if (i == 0)
                    buffer.append("?" + paramsItem);
                else
                    buffer.append("&" + paramsItem);
                i++;
            }
            url = buffer.toString();
        }
        return url;
    }

    static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            synchronized (JoyMeRequest.class) {
                if (mRequestQueue == null) {
                    mRequestQueue = Volley.newRequestQueue(JoymeApp.getContext());
                }
            }
        }
        return mRequestQueue;
    }

    /**
     * Volley hands over the value parseNetworkResponse built; the cast to T is unchecked, and msg,
     * rs and mPageInfo come from the same parse.
     */
    @Override
    public void onResponse(Object response) {
        onResponse((T) response, msg, rs, mPageInfo);
    }

    public abstract void onResponse(T response, String msg, int rs,
            PageInfo page);

    public abstract void onError(VolleyError error, T cacheData, String msg,
            int rs, PageInfo page);

    public abstract void onTimeout(T cacheData, String msg, int rs,
            PageInfo page);

    public abstract void onNetworkError(T cacheData, String msg, int rs,
            PageInfo page);

    public abstract void onServerError(T cacheData, String msg, int rs,
            PageInfo page);

    /**
     * Inner, not static, so its parse hooks can call the outer detachData and loadCahce and write
     * the outer fields.
     */
    class JoyMeGsonRequest extends GsonRequest {

        JoyMeGsonRequest(Type type, int method, String url,
                Response.Listener listener, Response.ErrorListener errorListener) {
            super(type, method, url, listener, errorListener);
        }

        JoyMeGsonRequest(Type type, int method, String url,
                Response.Listener listener, Response.ErrorListener errorListener,
                Map<String, String> params) {
            super(type, method, url, listener, errorListener, params);
        }

        public JoyMeGsonRequest(Class clazz, int method, String url,
                Response.Listener listener, Response.ErrorListener errorListener) {
            super(clazz, method, url, listener, errorListener);
        }

        JoyMeGsonRequest(Class clazz, int method, String url,
                Response.Listener listener, Response.ErrorListener errorListener,
                Map<String, String> params) {
            super(clazz, method, url, listener, errorListener, params);
        }

        /**
         * Runs on Volley's worker before the error is delivered, so mCacheData is filled from disk
         * by the time onErrorResponse passes it on.
         */
        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            loadCahce();
            return super.parseNetworkError(volleyError);
        }

        /**
         * Decodes the body with the header charset, lets detachData unwrap it and possibly cache
         * it, then hands it to parseData. Every exception here, including the RsError thrown for
         * rs 0, comes back wrapped in a ParseError, which onErrorResponse sends to onError.
         */
        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            Response r;
            try {
                String data = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                data = detachData(data, true);
                r = parseData(data, response);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                r = Response.error(new ParseError(e));
            } catch (JSONException e) {
                e.printStackTrace();
                r = Response.error(new ParseError(e));
            } catch (Exception e) {
                e.printStackTrace();
                r = Response.error(new ParseError(e));
            }
            return r;
        }
    }

    /**
     * Stores the raw envelope, not the unwrapped result, under the URL plus caller params, in the
     * directory named by getExpires.
     */
    private void cacheResponse(String data) {
        try {
            new Cache(getExpires()).put(buildUrlWithParams(mUrl, cache_Params),
                    data.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored body is the raw envelope, so it goes through detachData again, which also resets
     * msg, rs and mPageInfo. It is not stored again, so the file keeps the age clearExpires reads.
     * It is parsed with mType when set, else mClazz. Any parse failure is swallowed and mCacheData
     * stays as it was.
     */
    private void loadCahce() {
        if (!TextUtils.isEmpty(mUrl)) {
            byte[] cacheData = new Cache(getExpires())
                    .get(buildUrlWithParams(mUrl, cache_Params));
            if (cacheData != null) {
                String cache = null;
                try {
                    cache = new String(cacheData, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(cache)) {
                    try {
                        cache = detachData(cache, false);
                        if (mType == null) {
                            mCacheData = new Gson().fromJson(cache, mClazz);
                        } else {
                            mCacheData = new Gson().fromJson(cache, mType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The cached flag tells a network body (true) from a disk read (false); only a network body
     * may be written to the cache.
     */
    private String detachData(String data, boolean cached) throws Exception {
        // Bodies from this host are returned whole, so msg, rs and mPageInfo are not touched for
        // them.
        if (mUrl.contains("http://marticle.gamehub.example/json")) {
            if (mCached && cached)
                cacheResponse(data);
        } else {
            JSONObject jsonObject = new JSONObject(data);
            msg = jsonObject.optString("msg");
            rs = jsonObject.optInt("rs");
            // rs 0 throws before cacheResponse, so a failed envelope never replaces a stored one.
            if (rs == 0)
                throw new RsError("rs = 0 ");
            if (mCached && cached)
                cacheResponse(data);
            // optString gives "" when "page" is absent, so mPageInfo then keeps its earlier value.
            String page = jsonObject.optString("page").trim();
            if (!TextUtils.isEmpty(page)) {
                Gson gson = new Gson();
                mPageInfo = gson.fromJson(page, PageInfo.class);
            }
            data = jsonObject.optString("result").trim();
            // When parsing by Class, an array result keeps only its first element:
            // [{"a":1},{"a":2}] becomes {"a":1}. With a Type the array stays whole; an empty array
            // makes get(0) throw.
            if (mType == null && data.startsWith("[")) {
                JSONArray result = new JSONArray(data);
                data = result.get(0).toString();
            }
        }
        return data;
    }

    /**
     * Volley's NoConnectionError extends NetworkError and lands in that branch. Each listed kind
     * shows a short toast before its hook, while errors of no listed kind, ParseError among them,
     * reach onError with no toast.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (volleyError instanceof TimeoutError) {
            ToastUtil.show(JoymeApp.getContext(), "链接超时!", Toast.LENGTH_SHORT);
            onTimeout(mCacheData, msg, rs, mPageInfo);
        } else if (volleyError instanceof ServerError) {
            ToastUtil.show(JoymeApp.getContext(), "服务器错误!", Toast.LENGTH_SHORT);
            onServerError(mCacheData, msg, rs, mPageInfo);
        } else if (volleyError instanceof NetworkError) {
            ToastUtil.show(JoymeApp.getContext(), "网络错误!", Toast.LENGTH_SHORT);
            onNetworkError(mCacheData, msg, rs, mPageInfo);
        } else if (volleyError instanceof RsError) {
            ToastUtil.show(JoymeApp.getContext(), "获取数据失败!", Toast.LENGTH_SHORT);
            onError(volleyError, mCacheData, msg, rs, mPageInfo);
        } else {
            onError(volleyError, mCacheData, msg, rs, mPageInfo);
        }
    }

    /**
     * Marks an envelope whose rs is 0.
     */
    static class RsError extends VolleyError {

        RsError() {
        }

        RsError(NetworkResponse response) {
            super(response);
        }

        RsError(String exceptionMessage) {
            super(exceptionMessage);
        }

        RsError(String exceptionMessage, Throwable reason) {
            super(exceptionMessage, reason);
        }

        RsError(Throwable cause) {
            super(cause);
        }
    }

    /**
     * File cache: each key maps to a file whose path includes the expiry given to the constructor,
     * so clearExpires can read each file's lifetime from its top directory.
     */
    public static class Cache {
        long mExpires = -1;

        public Cache(long expires) {
            mExpires = expires;
        }

        public void clear() {

        }

        /**
         * Deletes cached files older than the expiry time encoded in the
         * name of their top-level cache directory ("-1" never expires).
         */
        public void clearExpires() {
            File cacheDir = getCacheDir();
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                File[] fs = cacheDir.listFiles();
                for (File f : fs) {
                    String name = f.getName();
                    // "-1" is skipped, and a name that is not a number fails parseLong and is left
                    // alone.
                    if (!("-1".equals(name))) {
                        try {
                            long expires = Long.parseLong(name);
                            clearDirWithExpires(f, expires);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        /**
         * Walks dir recursively and deletes each file older than expires. Example: a file written
         * 7 hours ago under "21600000" has age 25,200,000 > 21,600,000 and is deleted.
         */
        void clearDirWithExpires(File dir, long expires) {
            if (dir.isDirectory()) {
                File[] fs = dir.listFiles();
                for (File f : fs) {
                    if (f.isDirectory()) {
                        clearDirWithExpires(f, expires);
                    } else {
                        long lastModified = f.lastModified();
                        long now = System.currentTimeMillis();
                        if ((now - lastModified) > expires) {
                            try {
                                f.delete();
                                // Removes the parent directories the deletion left empty.
                                clearEmptyDir(f);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        /**
         * Deletes file's parent if it has no entries, then repeats on that directory's parent,
         * stopping at the first one that still has entries.
         */
        void clearEmptyDir(File file) {
            File dir = file.getParentFile();
            if (dir.isDirectory()) {
                String[] ls = dir.list();
                if (ls == null || ls.length == 0) {
                    try {
                        dir.delete();
                        clearEmptyDir(dir);
                    } catch (Exception e) {
                    }
                }
            }
        }

        public void put(String key, byte[] data) {
            String path = getCachePath(key);
            cacheFile(path, data);
        }

        /**
         * Reads the file at the key's path as text and returns its bytes; loadCahce decodes them
         * as UTF-8.
         */
        public byte[] get(String key) {
            String cache = FileUtils.readFromFile(getCachePath(key));
            return cache.getBytes();
        }

        public File getCacheDir() {
            return new File(JoymeApp.getContext().getApiCachePath());
        }

        /**
         * Example: a key with hashCode 4660 (0x1234) in a Cache(21600000) maps to
         * <cacheDir>/21600000/4/3/4660; the low nibble, then the next one, spread files over up to
         * 256 folders. A negative hash still gives folder digits 0 to 15 but puts a "-" in the
         * file name. An empty key gives null.
         */
        private String getCachePath(String key) {
            String path = null;
            if (TextUtils.isEmpty(key)) {

            } else {
                int hashCode = key.hashCode();
                String cachePath = (hashCode & 0xF) + File.separator
                        + ((hashCode & 0xF0) >> 4) + File.separator + hashCode;
                path = getCacheDir() + File.separator + mExpires
                        + File.separator + cachePath;
            }
            return path;
        }

        private void cacheFile(String dir, String fileName, byte[] data) {
            cacheFile(dir + File.separator + fileName, data);
        }

        private void cacheFile(String filePath, byte[] data) {
            File file = new File(filePath);
            FileUtils.writeToFile(data, file);
        }
    }
}
