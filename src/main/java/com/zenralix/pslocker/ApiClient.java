/*
 * Resolves named server endpoints from a signed, encrypted list fetched over a shared Volley
 * queue, and posts encrypted feedback to the endpoint it resolves. A feedback post runs
 * postFeedback, then pickApiUrl, then fetchApiList (which waits up to 10 seconds for
 * GetApisRequest), then verifyAndPickUrl and findApiUrl, and finally postRequest. postRequest
 * encrypts the body with PayloadCodec, tries up to three times and decrypts the reply. The request
 * queue, image cache and image loader live in static ApiHolder fields, created lazily inside the
 * class-locked fetchApiList. The blocking methods report failure as null or an empty string rather
 * than throwing, and pickApiUrlAsync wraps the lookup for callers on the main thread.
 */
package com.zenralix.pslocker;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.protobuf.nano.MessageNano;
import com.zenralix.parallel.screenlock.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public final class ApiClient {

    // Endpoint that returns the signed list of API URLs.
    private static String apiUrl = "https://config.example/v2/getapis/proto";
    /**
     * Twelve hours expressed in milliseconds: 12 × 3,600,000 = 43,200,000.
     */
    public static final long cacheDuration =  TimeUnit.HOURS.toMillis(12);

    /**
     * Receives the result of pickApiUrlAsync on the main looper; success is true exactly when a
     * non-empty URL was found, and url is null whenever success is false.
     */
    public interface ResultCallback {
        void onResult(boolean success, String apiName, String url);
    }

    /**
     * Parses a single X.509 certificate and closes the stream in the finally block, so the asset
     * stream is released whether parsing succeeds or throws.
     */
    private static X509Certificate readCertificate(InputStream in)
            throws IOException, GeneralSecurityException {
        try {
            return (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(in);
        } finally {
            in.close();
        }
    }

    /**
     * Fills the device half of the getapis request body. The channel comes from getChannel(true),
     * and every other field comes from the provider's cached device info, read again for each
     * assignment.
     */
    public static ApiProto.RequestInfo buildRequestInfo() {
        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();
        ApiProto.RequestInfo requestInfo = new ApiProto.RequestInfo();
        requestInfo.channel = deviceInfoProvider.getChannel(true);

        requestInfo.imei = deviceInfoProvider.getCachedInfo().imei;
        requestInfo.deviceId = deviceInfoProvider.getCachedInfo().deviceId;
        requestInfo.fingerprint =deviceInfoProvider.getCachedInfo().fingerprint;
        requestInfo.serialNumber = deviceInfoProvider.getCachedInfo().serialNumber;

        requestInfo.language = deviceInfoProvider.getCachedInfo().language;
        requestInfo.macAddress =deviceInfoProvider.getCachedInfo().macAddress;
        requestInfo.model = deviceInfoProvider.getCachedInfo().model;
        requestInfo.operatorName = deviceInfoProvider.getCachedInfo().operatorName;
        requestInfo.countryIso = deviceInfoProvider.getCachedInfo().countryIso;
        requestInfo.networkType =deviceInfoProvider.getCachedInfo().networkType;

        requestInfo.product = deviceInfoProvider.getCachedInfo().product;
        requestInfo.sdkInt = deviceInfoProvider.getCachedInfo().sdkInt;
        requestInfo.manufacturer = deviceInfoProvider.getCachedInfo().manufacturer;

        return requestInfo;
    }

    /**
     * Fills the app half of the getapis request body from the cached app info: channel, package
     * name, version code and name, and the apk and signature digests.
     */
    public static ApiProto.AppInfo buildAppInfo() {
        CachedAppInfoProvider cachedAppInfoProvider = CachedAppInfoProvider.getInstance();

        ApiProto.AppInfo appInfo = new ApiProto.AppInfo();
        appInfo.channel = cachedAppInfoProvider.getCachedInfo().channel;
        appInfo.apkMd5 = cachedAppInfoProvider.getCachedInfo().fileMD5;
        appInfo.packageName = cachedAppInfoProvider.getCachedInfo().pkgName;
        appInfo.signatureMd5 = cachedAppInfoProvider.getCachedInfo().signatureMD5;
        appInfo.versionCode = cachedAppInfoProvider.getCachedInfo().versionCode;
        appInfo.versionName = cachedAppInfoProvider.getCachedInfo().versionName;
        return appInfo;
    }

    /**
     * Resolves the "feedback" endpoint, posts the serialized request and parses the decrypted
     * reply into a FeedbackResult. It returns null when postRequest yields no bytes, when parsing
     * throws, or when the lookup fails; an empty URL makes postRequest return null without opening
     * a connection. Network waits and retry sleeps make this call blocking, so it belongs off the
     * main thread.
     */
    public static FeedbackProto.FeedbackResult postFeedback(Context context, FeedbackProto.FeedbackRequest request) {
        FeedbackProto.FeedbackResult result = null;
        try {
            final String url = pickApiUrl(context, "feedback");
            String.format("pickApiUrl() getFeedbackResponse:%s", url);
            // The double is the value PayloadCodec derives the cipher key from; postRequest
            // decrypts the reply with the same value, so both directions of this call share one
            // key.
            final byte[] bytes = postRequest(url, FeedbackProto.FeedbackRequest.toByteArray(request), 4.37213640136E07);
            if (bytes != null) {
                result = new FeedbackProto.FeedbackResult();
                // mergeFrom parses the protobuf bytes into the fresh message; a malformed reply
                // throws, and the catch below turns that into a null result.
                result = MessageNano.mergeFrom(result, bytes);
                String.format("getReportResponse() response:%s", result);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the API list, verifies it and returns the trimmed URL registered under apiName.
     * Every failure ends in "": a null list, a bad status or signature (verifyAndPickUrl gives
     * ""), and a name with no entry. In the last case the null from findApiUrl makes trim throw,
     * and the catch takes over.
     */
    public static String pickApiUrl(Context context, String apiName) {
        try {
            ApiProto.ApiResponse apiResponse = fetchApiList(context);
            if (apiResponse != null) {
                String url = verifyAndPickUrl(context, apiResponse, apiName);
                new StringBuilder("pick url apiName ").append(apiName).append(" url ").append(url);
                return url.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs the blocking pickApiUrl on a new thread for each call and posts the callback to the
     * context's main looper, mapping an empty URL to onResult(false, apiName, null).
     */
    public static void pickApiUrlAsync(final Context context, final String apiName, final ResultCallback callback) {
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = pickApiUrl(context, apiName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(url)) {
                            callback.onResult(true, apiName, url);
                        } else {
                            callback.onResult(false, apiName, null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Accepts only a response whose status is 1. Its payload is parsed as an ApiGroupList only
     * after a SHA1withRSA signature over the payload checks out against the public key of the
     * certificate bundled in assets. That key is rebuilt from its X.509 encoding through an RSA
     * KeyFactory before verifying. Another status, a failed check or any exception leaves the
     * result "", while a verified list without the name gives null.
     */
    private static String verifyAndPickUrl(Context context, ApiProto.ApiResponse response, String apiName) {
        String url = "";
        try {
            if (response.status == 1) {
                X509Certificate certificate = readCertificate(context.getAssets().open("lbesec.pem"));
                byte[] data = response.payload;
                PublicKey publicKey = certificate.getPublicKey();
                byte[] signatureBytes = response.signature;
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey.getEncoded());
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey verifyKey = keyFactory.generatePublic(keySpec);
                Signature signature = Signature.getInstance("SHA1withRSA");
                signature.initVerify(verifyKey);
                signature.update(data);
                boolean verify = signature.verify(signatureBytes);
                if (verify) {
                    byte[] bytes = response.payload;
                    ApiProto.ApiGroupList group = MessageNano.mergeFrom(new ApiProto.ApiGroupList(), bytes);
                    url = findApiUrl(group, apiName);
                }
            }
        } catch (Exception e) {

        }
        return url;
    }

    /**
     * Scans groups in list order and entries in group order, returning the URL of the first entry
     * whose name equals apiName, so a duplicate name resolves to its earliest occurrence. For
     * groups [{a: u1}, {feedback: u2}, {feedback: u3}], the result for "feedback" is u2. Groups
     * with null entries are skipped, and a null list, groups or name throws NullPointerException.
     */
    private static String findApiUrl(ApiProto.ApiGroupList apiGroupList, String apiName) {
        requireNonNull(apiGroupList, "apiGroupList is null");
        requireNonNull(apiGroupList.groups, "group is null");
        requireNonNull(apiName, "api name is null");
        for (ApiProto.ApiGroup group : apiGroupList.groups) {
            if (group.entries != null) {
                for (ApiProto.ApiEntry entry : group.entries) {
                    if (TextUtils.equals(apiName, entry.name)) {
                        return entry.url;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Synchronized on the class, so the lazy creation of the ApiHolder fields and each fetch run
     * for one caller at a time. The lock is held through the wait, so concurrent callers queue
     * behind it. Setup errors are swallowed; a still-null queue then throws IllegalStateException
     * into the second catch, giving null. A timeout after 10,000 ms, a Volley error or an
     * interrupt also returns null.
     */
    private static synchronized ApiProto.ApiResponse fetchApiList(Context context) {
        try {
            if (ApiHolder.requestQueue == null) {
                ApiHolder.requestQueue = Volley.newRequestQueue(context,
                        new HurlStack(null, SslSocketFactoryProvider.getInstance().createSslSocketFactory()));
            }

            if (ApiHolder.imageCache == null) {
                ApiHolder.imageCache = new BitmapDiskCache(context, ApiHolder.requestQueue.getCache());
            }
            if (ApiHolder.imageLoader == null) {
                // The image loader gets its own queue built with Volley's default stack (null is
                // passed), while its disk cache wraps the cache of the main queue.
                ApiHolder.imageLoader = new ImageLoader(Volley.newRequestQueue(context, null), ApiHolder.imageCache);
            }
        } catch (Exception e) {

        }
        ApiProto.ApiResponse response = null;
        try {
            RequestFuture<ApiProto.ApiResponse> future = RequestFuture.newFuture();
            Request<ApiProto.ApiResponse> request = new GetApisRequest(context, apiUrl, future, future);
            request.setRetryPolicy(new DefaultRetryPolicy());
            // Caching lets Volley keep the entry that parseNetworkResponse builds, whose lifetime
            // is 24 hours.
            request.setShouldCache(true);
            future.setRequest(request);
            if (ApiHolder.requestQueue == null) {
                throw new IllegalStateException("RequestQueue not initialized");
            } else {
                ApiHolder.requestQueue.add(request);
                response = future.get(10000, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private static <T> T requireNonNull(T obj, Object message) {
        if (obj == null) {
            throw new NullPointerException(String.valueOf(message));
        }

        return obj;
    }

    /**
     * 访问一遍服务器， 如果访问失败，等三秒再重试一次，共三次机会
     */
    private static byte[] postRequest(String url, byte[] contentBytes, double key) {
        // An empty URL skips the loop and returns null. Each attempt opens a fresh connection and
        // returns the decrypted body as soon as one succeeds. The 3,000 ms sleep follows every
        // failed attempt, including the third, so three failures spend 9 seconds in sleeps before
        // null is returned.
        byte[] result = null;
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < 3; i++) {
                try {
                    HttpURLConnection connection;
                    URL serverUrl = new URL(url.trim());
                    connection = (HttpURLConnection) serverUrl.openConnection();
                    // Only https connections get the socket factory from SslSocketFactoryProvider
                    // and the octet-stream Accept and Content-Type headers; plain http gets a
                    // Content-Type of "UTF-8" instead.
                    if (TextUtils.equals("https", serverUrl.getProtocol())) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(SslSocketFactoryProvider.getInstance().createSslSocketFactory());
                        connection.setRequestProperty("Accept", "application/octet-stream");
                        connection.setRequestProperty("Content-Type", "application/octet-stream");
                    } else {
                        connection.setRequestProperty("Content-Type", "UTF-8");
                    }

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Charset", "UTF-8");
                    // Sends the current time in milliseconds under the same client-time header
                    // that GetApisRequest.getHeaders sets.
                    connection.addRequestProperty("LBE-ClienTime", System.currentTimeMillis() + "");
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30 * 1000);

                    // PayloadCodec.encrypt deflates, Base64-encodes and encrypts the body with
                    // key; the reply is decrypted further down with the same key.
                    byte[] payload = PayloadCodec.encrypt(contentBytes, key);
                    connection.getOutputStream().write(payload);
                    connection.getOutputStream().flush();
                    connection.getOutputStream().close();

                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // An HTTP status of 400 or above makes getInputStream throw, which counts as a
                    // failed attempt and leads to the sleep and the next try.
                    InputStream input = connection.getInputStream();

                    int length = 0;
                    // Copies the reply through a 1,024-byte buffer until read returns -1 at end of
                    // stream. A read may return fewer bytes than the buffer holds, so only length
                    // bytes are written each time.
                    while ((length = input.read(buffer)) != -1) {
                        baos.write(buffer, 0, length);
                        baos.flush();
                    }

                    result = PayloadCodec.decrypt(baos.toByteArray(), key);
                    baos.close();
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                    SystemClock.sleep(3000);
                }
            }
        }

        return result;
    }

    /**
     * Assembles app info, device info and the user's text into one FeedbackRequest; type,
     * description and contact are stored as passed, including null.
     */
    public static FeedbackProto.FeedbackRequest buildFeedbackRequest(String feedBackType, String feedBackDesc, String contact) {
        FeedbackProto.FeedbackRequest feedbackRequest = new FeedbackProto.FeedbackRequest();
        CachedAppInfoProvider provider = CachedAppInfoProvider.getInstance();
        FeedbackProto.FeedbackAppInfo appInfo = new FeedbackProto.FeedbackAppInfo();
        appInfo.channel = provider.getCachedInfo().channel;
        appInfo.packageName = provider.getCachedInfo().pkgName;
        appInfo.signatureMd5 = provider.getCachedInfo().signatureMD5;
        appInfo.versionCode = provider.getCachedInfo().versionCode;
        appInfo.versionName = provider.getCachedInfo().versionName;
        appInfo.installerPackageName = provider.getCachedInfo().installerPackageName;
        appInfo.userGroupId = provider.getCachedInfo().userGroupId;
        feedbackRequest.appInfo = appInfo;

        DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.getInstance();
        FeedbackProto.FeedbackDeviceInfo deviceInfo = new FeedbackProto.FeedbackDeviceInfo();

        deviceInfo.channel = deviceInfoProvider.getChannel(true);
        deviceInfo.deviceId = deviceInfoProvider.getCachedInfo().deviceId;
        deviceInfo.countryIso = deviceInfoProvider.getCachedInfo().countryIso;
        deviceInfo.imei = deviceInfoProvider.getCachedInfo().imei;
        deviceInfo.model = deviceInfoProvider.getCachedInfo().model;
        deviceInfo.manufacturer = deviceInfoProvider.getCachedInfo().manufacturer;
        deviceInfo.fingerprint = deviceInfoProvider.getCachedInfo().fingerprint;
        deviceInfo.language = deviceInfoProvider.getCachedInfo().language;
        deviceInfo.sdkInt = deviceInfoProvider.getCachedInfo().sdkInt;
        deviceInfo.serialNumber = deviceInfoProvider.getCachedInfo().serialNumber;

        // AnalyticsClient.init is called with the EventSettings credentials to obtain its device
        // id; a null or empty id becomes "", so analyticsDeviceId is never null.
        String deviceId = AnalyticsClient.init(EventSettings.appId, EventSettings.appSecret).getDeviceId();
        deviceInfo.analyticsDeviceId = TextUtils.isEmpty(deviceId) ? "" : deviceId;
        feedbackRequest.deviceInfo = deviceInfo;
        feedbackRequest.description = feedBackDesc;
        feedbackRequest.contact = contact;
        feedbackRequest.type = feedBackType;
        return feedbackRequest;
    }

    /**
     * Volley request for the API list. The body is the encrypted ApiRequest, the reply is
     * decrypted into an ApiResponse, and the listener is the RequestFuture that fetchApiList waits
     * on.
     */
    static final class GetApisRequest extends Request<ApiProto.ApiResponse> {
        private Response.Listener<ApiProto.ApiResponse> listener;
        private Context context;

        @Override
        protected final void deliverResponse(ApiProto.ApiResponse response) {
            Response.Listener<ApiProto.ApiResponse> listener = this.listener;
            if (listener != null) {
                listener.onResponse(response);
            }
        }

        /**
         * Every instance posts with Method.POST; errorListener goes to the base Request, and
         * listener is kept for deliverResponse.
         */
        public GetApisRequest(Context context, String url, Response.Listener<ApiProto.ApiResponse> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.listener = listener;
            this.context = context;
        }

        @Override
        public final byte[] getBody() throws AuthFailureError {
            byte[] payload;
            try {
                ApiProto.ApiRequest request = new ApiProto.ApiRequest();
                request.appInfo = buildAppInfo();
                request.requestInfo = buildRequestInfo();
                payload = PayloadCodec.encrypt(ApiProto.ApiRequest.toByteArray(request), 5.6481325225E06);
            } catch (IOException e) {
                payload = super.getBody();
            }
            return payload;
        }

        @Override
        protected final Response<ApiProto.ApiResponse> parseNetworkResponse(NetworkResponse networkResponse) {
            Response<ApiProto.ApiResponse> response;
            try {
                byte[] payload = PayloadCodec.decrypt(networkResponse.data, 5.6481325225E06);
                ApiProto.ApiResponse apiResponse = new ApiProto.ApiResponse();
                apiResponse =  MessageNano.mergeFrom(apiResponse, payload);

                Cache.Entry cacheEntry = new Cache.Entry();
                cacheEntry.data = networkResponse.data;
                cacheEntry.serverDate = System.currentTimeMillis();
                cacheEntry.ttl = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(24);
                cacheEntry.softTtl = cacheEntry.ttl;
                response = Response.success(apiResponse, cacheEntry);
            } catch (IOException exception) {
                response = Response.error(new VolleyError("GetApisResponse IOException"));
            }
            return response;
        }

        @Override
        protected final void onFinish() {
            super.onFinish();
            if (this.listener != null) {
                this.listener = null;
            }
        }

        @Override
        public final Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            headers.put("LBE-ClienTime", String.valueOf(System.currentTimeMillis()));
            return headers;
        }
    }
}
