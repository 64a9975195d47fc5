/*
 * Holds the app's start-up settings and bundle tables as a plain mutable bean with no logic and no
 * checks. Each getter returns the stored object itself and each setter stores the reference it is
 * given, so nothing is copied. A caller that changes a returned map, as the tests do with the
 * runtime table, changes the config seen by every other holder of it.
 */
package com.raldabex.entity;

import java.util.Map;
import java.util.Set;

public class AppInitConfig {
    private boolean debug;

    private Set<String> debugBundles;

    private String appToken;

    private String serverBasePath;

    /**
     * Keyed by bundle code, for example "main" or "start". Each entry pairs the installed version
     * with the version it is to be updated to.
     */
    private Map<String, BundleInfo> appRuntimeBundles;

    /**
     * Keeps one version per bundle code, with no expected version beside it as the runtime table
     * has.
     */
    private Map<String, BundleInfo.BundleVersion> appInitBundles;

    /**
     * Stays null until something calls setFetchPayload.
     */
    private BundleFetchPayload fetchPayload;

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Set<String> getDebugBundles() {
        return debugBundles;
    }

    public void setDebugBundles(Set<String> debugBundles) {
        this.debugBundles = debugBundles;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getServerBasePath() {
        return serverBasePath;
    }

    public void setServerBasePath(String serverBasePath) {
        this.serverBasePath = serverBasePath;
    }

    public Map<String, BundleInfo> getAppRuntimeBundles() {
        return appRuntimeBundles;
    }

    public void setAppRuntimeBundles(Map<String, BundleInfo> appRuntimeBundles) {
        this.appRuntimeBundles = appRuntimeBundles;
    }

    public Map<String, BundleInfo.BundleVersion> getAppInitBundles() {
        return appInitBundles;
    }

    public void setAppInitBundles(Map<String, BundleInfo.BundleVersion> appInitBundles) {
        this.appInitBundles = appInitBundles;
    }

    public BundleFetchPayload getFetchPayload() {
        return fetchPayload;
    }

    public void setFetchPayload(BundleFetchPayload fetchPayload) {
        this.fetchPayload = fetchPayload;
    }
}
