/*
 * Binds a Simple XML "versions" document to one object holding the Android update info, the iPhone
 * version entry and an html string, each read from the child element named in its annotation.
 */
package com.rallarix.robot.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict off, unknown elements in the document are skipped instead of failing the read.
 */
@Root(name = "versions", strict = false)
public class RespVersion {
    @Element(name = "android")
    private UpdateVersionInfo mUpdateVersionInfo;
    @Element(name = "iphone")
    private VersionIos versionIos;
    @Element(name = "html")
    private String html;

    public String getHtml() {
        return html;
    }

    public UpdateVersionInfo getUpdateVersionInfo() {
        return mUpdateVersionInfo;
    }

    public VersionIos getVersionIos() {
        return versionIos;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setUpdateVersionInfo(UpdateVersionInfo mUpdateVersionInfo) {
        this.mUpdateVersionInfo = mUpdateVersionInfo;
    }

    public void setVersionIos(VersionIos versionIos) {
        this.versionIos = versionIos;
    }
}
