/*
 * Holds a favourites reply: the whole favourites list as one string, an int result code and a
 * message. The setters take capitalised parameter names but assign the lowercase fields.
 */
package com.rallarix.robot.entity;

public class QueryFavouriteList {
    private String favoriteList;
    private int ret;
    private String msg;

    public String getFavoriteList() {
        return favoriteList;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setFavoriteList(String FavoriteList) {
        this.favoriteList = FavoriteList;
    }

    public void setRet(int Ret) {
        this.ret = Ret;
    }

    public void setMsg(String Msg) {
        this.msg = Msg;
    }

    @Override
    public String toString() {
        // Quotes both strings; ret is printed as a bare number.
        return "QueryFavouriteList{" +
                "favoriteList='" + favoriteList + '\'' +
                ", ret=" + ret +
                ", msg='" + msg + '\'' +
                '}';
    }
}
