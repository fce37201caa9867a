/*
 * Holds a playable item made of name, url and cover. Equality and hashing use only name and url,
 * so list operations such as contains or remove treat two entries as the same item even when their
 * covers differ.
 */
package com.rallarix.robot.entity;

/**
 * description：一条可播放的媒体（名称、地址、封面）
 * Travels as JSON in the favourite list and the play list. Two entries are equal when name and
 * url match; the cover does not count, so a copy holding only name and url equals its source.
 */
public class MediaEntity {

    private String name;  //媒体名称
    private String url;   //播放地址
    private String cover; //封面地址

    public MediaEntity() {
    }

    public MediaEntity(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public MediaEntity(String name, String url, String cover) {
        this.name = name;
        this.url = url;
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Same reference is equal at once, before any field comparison.
        if (this == o) {
            return true;
        }
        // instanceof is false for null and for other types, so equals(null) returns false without
        // throwing.
        if (!(o instanceof MediaEntity)) {
            return false;
        }
        MediaEntity that = (MediaEntity) o;
        // Each field is compared null-safely: two entries with null names and equal urls are
        // equal. A null name against "a" is not equal.
        return (name == null ? that.name == null : name.equals(that.name))
                && (url == null ? that.url == null : url.equals(that.url));
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal entries always share a hash and
        // HashSet or HashMap lookups work. For example, a null name gives 0, so the result is
        // simply url.hashCode().
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MediaEntity{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
