/*
 * Installs and tracks React Native bundles on disk, and bridges app events to JavaScript and to
 * the IM SDK. The constructor builds an AppInitConfig from BuildConfig constants, restores the
 * persisted runtime map from appRuntimeBunlds.json, then seeds it with any codes from the assets
 * file appInitBundles.json that it lacks. fetchUpdate merges the server's bundle list into that
 * map as expected versions. updateBundle then installs each expected version from a bundled asset
 * zip or a remote zip into files/bundles/<code>, promotes it to current and rewrites the JSON
 * file. getBundlePath and realModuleName are what the views use to locate and name a bundle.
 */
package com.raldabex;

import android.app.Application;
import android.util.Log;

import androidx.core.util.Consumer;

import com.raldabex.entity.AppInitConfig;
import com.raldabex.entity.BundleFetchPayload;
import com.raldabex.entity.BundleInfo;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.network.ProgressResponseBody;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BundleManager {
    /**
     * Event names emitted to JavaScript through RCTDeviceEventEmitter.
     */
    public static final String REACT_NATIVE_EVENT_BUNDLE_SWITCH = "bundle-switch";
    public static final String REACT_NATIVE_EVENT_BUNDLE_PROGRESS_UPDATE = "bundle-progress-update";
    public static final String REACT_NATIVE_EVENT_NOTIFY_CLICK = "notify-click";

    private Application context;

    private String bundleDownloadPath;

    private AppInitConfig config;

    /**
     * String values exposed through getSharedContext: appToken, serverBasePath and H5_ENDPOINT
     * from the constructor, and latestNotify when a click event arrives with no React context.
     */
    private Map<String, String> sharedContext;

    /**
     * Alias to module-name map filled only by fetchUpdate for the keys main, login and start;
     * realModuleName reads it.
     */
    private Map<String, String> realBundleMapping;

    /**
     * JSON copy of config's runtime map (code to BundleInfo), read in the constructor and
     * rewritten after each updateBundle.
     */
    private File runtimeBundlesFile;

    private static BundleManager instance;

    /**
     * The Application from the first call is kept; arguments to later calls are ignored.
     */
    public static synchronized BundleManager getInstance(Application applicationContext) {
        if (instance == null) {
            instance = new BundleManager(applicationContext);
        }
        return instance;
    }

    /**
     * The runtime file is loaded before the asset list is merged, so persisted entries win: the
     * init merge only adds codes that are not yet present. Any IOException, such as a missing
     * appInitBundles.json, is only printed and skips the remaining steps, leaving sharedContext
     * without the token and server path.
     */
    private BundleManager(Application applicationContext) {
        context = applicationContext;
        sharedContext = new ConcurrentHashMap<>();
        realBundleMapping = new ConcurrentHashMap<>();
        bundleDownloadPath = context.getFilesDir().getAbsolutePath() + "/bundles";
        File file = new File(bundleDownloadPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            config = new AppInitConfig();
            config.setDebug(false);
            // A comma list such as "login,main,start" becomes the set {login, main, start}.
            Set<String> debugBundles = new HashSet<>(Arrays.asList(BuildConfig.BUILDRUN_DEBUG_BUNDILES.split(",")));
            config.setDebugBundles(debugBundles);
            config.setAppToken(BuildConfig.BUILDRUN_APP_TOKEN);
            config.setServerBasePath(BuildConfig.BUILDRUN_SERVER_BASE_PATH);
            runtimeBundlesFile = new File(context.getFilesDir().getAbsolutePath() + "/appRuntimeBunlds.json");
            if (runtimeBundlesFile.exists()) {
                Type mapType = new TypeToken<ConcurrentHashMap<String, BundleInfo>>(){}.getType();
                Reader runtimeReader = Files.newReader(runtimeBundlesFile, Charset.defaultCharset());
                Map<String, BundleInfo> runtimeBundles = new Gson().fromJson(runtimeReader, mapType);
                runtimeReader.close();
                config.setAppRuntimeBundles(runtimeBundles);
            }
            InputStreamReader assetReader = new InputStreamReader(context.getAssets().open("appInitBundles.json"));
            Type listType = new TypeToken<LinkedList<BundleInfo.BundleVersion>>(){}.getType();
            Collection<BundleInfo.BundleVersion> initBundles = new Gson().fromJson(assetReader, listType);
            assetReader.close();
            Map<String, BundleInfo.BundleVersion> initMap = new HashMap<>();
            for (BundleInfo.BundleVersion bundle : initBundles) {
                initMap.put(bundle.getCode(), bundle);
            }
            config.setAppInitBundles(initMap);

            mergeBundlesToRuntime(config.getAppInitBundles().values(), true);

            sharedContext.put("appToken", config.getAppToken());
            sharedContext.put("serverBasePath", config.getServerBasePath());
            sharedContext.put("H5_ENDPOINT", BuildConfig.BUILDRUN_H5_ENDPOINT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because it runs on fetchUpdate's worker thread as well as in the constructor.
     * For a server list (isInit false), a new code gets expect set, a code whose current version
     * differs or is missing gets expect set, and a code whose current version equals the offered
     * one has current replaced by the offered entry. Codes missing from the list are then removed.
     * Example: runtime {main 1.0, login 1.0, chat} and server [main 1.1, login 1.0] leave main
     * expecting 1.1, login refreshed and chat gone.
     */
    public synchronized void mergeBundlesToRuntime(Collection<BundleInfo.BundleVersion> bundles, boolean isInit) {
        Map<String, BundleInfo> runtimeBundles = config.getAppRuntimeBundles();
        if (runtimeBundles == null) {
            runtimeBundles = new ConcurrentHashMap<>();
            config.setAppRuntimeBundles(runtimeBundles);
        }
        Set<String> activeBundleCodes = new TreeSet<>();
        for (BundleInfo.BundleVersion bundleVersion : bundles) {
            // Init entries never touch existing codes and are not recorded in activeBundleCodes,
            // since pruning happens only for server lists.
            if (isInit) {
                if (!runtimeBundles.containsKey(bundleVersion.getCode())) {
                    BundleInfo currentInfo = new BundleInfo();
                    currentInfo.setExpect(bundleVersion);
                    runtimeBundles.put(bundleVersion.getCode(), currentInfo);
                }
            } else {
                BundleInfo currentInfo = runtimeBundles.get(bundleVersion.getCode());
                if (currentInfo == null) {
                    currentInfo = new BundleInfo();
                    currentInfo.setExpect(bundleVersion);
                    runtimeBundles.put(bundleVersion.getCode(), currentInfo);
                } else {
                    if (currentInfo.getCurrent() == null || currentInfo.getCurrent().getCurrentVersion() == null ||
                            !currentInfo.getCurrent().getCurrentVersion().equals(bundleVersion.getCurrentVersion())) {
                        currentInfo.setExpect(bundleVersion);
                    } else {
                        currentInfo.setCurrent(bundleVersion);
                    }
                }
                activeBundleCodes.add(bundleVersion.getCode());
            }
        }
        if (!isInit) {
            Iterator<Map.Entry<String, BundleInfo>> iterator = runtimeBundles.entrySet().iterator();
            while (iterator.hasNext()) {
                if (!activeBundleCodes.contains(iterator.next().getKey())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Runs the request on a new thread, so success and failed are called on that thread, not the
     * caller's. A non-2xx status reports the code through failed; an IOException reports a generic
     * message.
     */
    public void fetchUpdate(final Runnable success, final Consumer<String> failed) {
        new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(config.getServerBasePath() + "/base/v1/bundles/fetch?platform=android&token=" + config.getAppToken())
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    config.setFetchPayload(new Gson().fromJson(response.body().string(), BundleFetchPayload.class));
                    mergeBundlesToRuntime(config.getFetchPayload().getBundles(), false);
                    // A null alias in the payload leaves any earlier mapping for that key in
                    // place.
                    if (config.getFetchPayload().getMainBundle() != null) {
                        realBundleMapping.put("main", config.getFetchPayload().getMainBundle());
                    }
                    if (config.getFetchPayload().getLoginBundle() != null) {
                        realBundleMapping.put("login", config.getFetchPayload().getLoginBundle());
                    }
                    if (config.getFetchPayload().getStartBundle() != null) {
                        realBundleMapping.put("start", config.getFetchPayload().getStartBundle());
                    }
                    success.run();
                } else {
                    failed.accept("获取线上数据出现错误，错误代码 " + response.code() + "，请考虑重启应用。");
                }
            } catch (IOException e) {
                e.printStackTrace();
                failed.accept("获取线上数据出现错误，请考虑重启应用。");
            }
        }).start();
    }

    /**
     * Progress counts come from BundleProgressListener during remote downloads; started is also
     * called when the bundle already needs no install.
     */
    public interface StartCallback {
        void failed(String message);

        void progressUpdate(Integer current, Integer total);

        void started();
    }

    /**
     * Only the unknown-code check runs on the caller's thread; everything else runs on a new
     * thread, and every callback is invoked from it.
     */
    public void updateBundle(final String bundleCode, final StartCallback callback) {
        final BundleInfo current = config.getAppRuntimeBundles().get(bundleCode);
        if (current == null) {
            callback.failed("模块不存在。");
            return;
        }
        new Thread(() -> {
            // Locking the BundleInfo makes two updates of the same code run one after the other;
            // the second then finds expect null and just calls started.
            synchronized (current) {
                if (current.getExpect() == null) {
                    callback.started();
                    return;
                }
                BundleInfo.BundleVersion expectVersion = current.getExpect();
                String expectPath = bundleDownloadPath + File.separator + bundleCode;
                BundleInfo.BundleVersion initVersion = config.getAppInitBundles().get(bundleCode);
                if (expectVersion.getType() == BundleInfo.BundleVersion.AppBundleType.mobile) {
                    // The asset zip is used only when the expected version equals the version
                    // shipped in appInitBundles.json; any other version, or a code not shipped, is
                    // downloaded from expectVersion's URL.
                    if (initVersion == null || !initVersion.getCurrentVersion().equals(expectVersion.getCurrentVersion())) {
                        if (!extractBundleFromRemote(current, expectVersion, expectPath, callback)) {
                            return;
                        }
                    } else {
                        if (!extractBundleFromAssets(bundleCode, current, expectVersion, expectPath, callback)) {
                            return;
                        }
                    }
                } else {
                    // Types other than mobile have no files to extract, so the expected entry is
                    // promoted directly.
                    current.setCurrent(expectVersion);
                    current.setExpect(null);
                }
                // A failed write is only printed; the in-memory promotion stands and started is
                // still called.
                try {
                    Files.write(new Gson().toJson(config.getAppRuntimeBundles()).getBytes(), runtimeBundlesFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                callback.started();
            }
        }).start();
    }

    /**
     * Unpacks <code>.android.zip from the assets into expectPath and promotes expect to current;
     * an IOException reports failed and returns false so updateBundle stops before persisting.
     */
    private boolean extractBundleFromAssets(String bundleCode, BundleInfo current, BundleInfo.BundleVersion expectVersion, String expectPath, StartCallback callback) {
        try {
            extract(context.getAssets().open(bundleCode + ".android.zip"), expectPath);
            current.setCurrent(expectVersion);
            current.setExpect(null);
        } catch (IOException e) {
            e.printStackTrace();
            callback.failed("模块文件加载失败：" + bundleCode);
            return false;
        }
        return true;
    }

    private boolean extractBundleFromRemote(BundleInfo current, BundleInfo.BundleVersion expectVersion, String expectPath, StartCallback callback) {
        // The interceptor wraps the response body in ProgressResponseBody, so the bytes consumed
        // by extract below are reported through callback.progressUpdate as they stream.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new ProgressResponseBody(response.body(), new BundleProgressListener(this, callback))).build();
        }).build();
        Request request = new Request.Builder().url(expectVersion.getDownloadUrl()).build();
        try (Response response = okHttpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (null != responseBody) {
                    // The zip is unpacked straight from the network stream, without a temporary
                    // file.
                    extract(responseBody.byteStream(), expectPath);
                    current.setCurrent(expectVersion);
                    current.setExpect(null);
                }
            } else {
                callback.failed("模块下载失败，请稍后重试");
                Log.w("BRM", "Bundle download error: " + response.toString());
                return false;
            }
        } catch (IOException e) {
            callback.failed("模块下载失败，请稍后重试");
            Log.w("BRM", "Bundle download error: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns null until updateBundle has extracted a zip containing main.jsbundle for this code.
     */
    public String getBundlePath(String bundleCode) {
        File file = new File(bundleDownloadPath + File.separator + bundleCode + File.separator + "main.jsbundle");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * The constructor sets debug to false, so this is false unless the config is changed through
     * getConfig.
     */
    public boolean isDebugForBundle(String bundleCode) {
        return config.getDebug() && config.getDebugBundles().contains(bundleCode);
    }

    /**
     * Writes entries under outputPath, overwriting files of the same name; files from an earlier
     * version that the zip lacks stay on disk.
     */
    private static void extract(InputStream inputStream, String outputPath) throws IOException {
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            for (ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
                if (!zipEntry.isDirectory()) {
                    String entryPath = outputPath + File.separator + zipEntry.getName();
                    File entryFile = new File(entryPath);
                    // Skip entries that would land outside the target directory
                    if (!entryFile.getCanonicalPath().startsWith(new File(outputPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // Directory entries are skipped above, so parents are created here for each
                    // file.
                    entryFile.getParentFile().mkdirs();
                    try (FileOutputStream outputStream = new FileOutputStream(entryPath)) {
                        ByteStreams.copy(zipInputStream, outputStream);
                    }
                }
            }
        }
    }

    /**
     * Example: after a fetch whose main bundle is "home", realModuleName("main") returns "home";
     * keys without a mapping come back unchanged.
     */
    public String realModuleName(String key) {
        return realBundleMapping.containsKey(key) ? realBundleMapping.get(key) : key;
    }

    /**
     * Nothing is sent when there is no manager or its React context is not yet created.
     */
    public void postBundleSwitchEvent(final ReactInstanceManager manager, String oldBundle, String newBundle) {
        if (manager == null) {
            return;
        }
        final ReactContext context = manager.getCurrentReactContext();
        if (context == null) {
            return;
        }
        WritableMap event = Arguments.createMap();
        event.putString("oldBundle", oldBundle);
        event.putString("newBundle", newBundle);
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(REACT_NATIVE_EVENT_BUNDLE_SWITCH, event);
    }

    /**
     * The messages are always converted, even when no React context exists yet.
     */
    public void postNotifyMessageClickEvent(final ReactInstanceManager manager, List<IMMessage> imMessages) {
        final ReactContext context = manager != null ? manager.getCurrentReactContext() : null;
        WritableArray array = Arguments.createArray();
        for (IMMessage imMessage : imMessages) {
            WritableMap event = Arguments.createMap();
            event.putString("uuid", imMessage.getUuid());
            event.putString("sessionId", imMessage.getSessionId());
            event.putString("sessionType", imMessage.getSessionType().name());
            event.putString("content", imMessage.getContent());
            event.putString("fromAccount", imMessage.getFromAccount());
            array.pushMap(event);
        }
        if (context == null) {
            // Without a live context the event is not emitted; its text form is kept under
            // latestNotify in the shared map instead.
            sharedContext.put("latestNotify", array.toString());
        } else {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(REACT_NATIVE_EVENT_NOTIFY_CLICK, array);
        }
    }

    /**
     * The result of the IM SDK login is only logged; callers get no success or failure signal.
     */
    public void notifyLogin(String account, String password, String appKey) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, password, appKey)).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                Log.d("BRM", "onSuccess " + param);
            }

            @Override
            public void onFailed(int code) {
                Log.d("BRM", "onFailed " + code);
            }

            @Override
            public void onException(Throwable exception) {
                Log.d("BRM", "Throwable " + exception);
            }
        });
    }

    public void notifyLogout() {
        NIMClient.getService(AuthService.class).logout();
    }

    public void setChattingAccount(String account, String sessionType) {
        // A non-null sessionType must exactly match a SessionTypeEnum constant name, or valueOf
        // throws IllegalArgumentException.
        SessionTypeEnum type = sessionType == null ? SessionTypeEnum.None : SessionTypeEnum.valueOf(sessionType);
        NIMClient.getService(MsgService.class).setChattingAccount(account, type);
    }

    public AppInitConfig getConfig() {
        return config;
    }

    public Map<String, String> getSharedContext() {
        return sharedContext;
    }
}
