/*
 * Holds the iPhone version entry from the version response: a version string, a url and a numeric
 * mode, each bound to the child element of that name.
 */
package com.rallarix.robot.entity;

import org.simpleframework.xml.Element;

public class VersionIos {
    @Element(name = "version")
    private String version;
    @Element(name = "url")
    private String url;
    /**
     * Bound as an int, so the mode element must hold whole-number text for the read to succeed.
     */
    @Element(name = "mode")
    private int mode;

    public int getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "VersionIos{" +
                "version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", mode=" + mode +
                '}';
    }
}
