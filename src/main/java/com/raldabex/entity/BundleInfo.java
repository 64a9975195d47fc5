/*
 * Pairs two snapshots of one bundle, each a BundleVersion holding a code, a version string, a type
 * and a download address.
 */
package com.raldabex.entity;

/**
 * A bundle's installed version (current) and the version it is to be updated to (expect).
 */
public class BundleInfo {
    private BundleVersion current;

    private BundleVersion expect;

    public BundleVersion getCurrent() {
        return current;
    }

    public void setCurrent(BundleVersion current) {
        this.current = current;
    }

    public BundleVersion getExpect() {
        return expect;
    }

    public void setExpect(BundleVersion expect) {
        this.expect = expect;
    }

    /**
     * BundleVersion has getters but no setters or constructor arguments, so code outside the class
     * can fill its private fields only by reflection.
     */
    public static class BundleVersion {
        public enum AppBundleType {
            mobile
        }

        private String code;

        /**
         * Holds the version as text, for example "1.1.0".
         */
        private String currentVersion;

        private AppBundleType type;

        private String downloadUrl;

        public String getCode() {
            return code;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public AppBundleType getType() {
            return type;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
