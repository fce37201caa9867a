/*
 * Declares the backend's endpoints for Retrofit, which builds the implementation at runtime from
 * these annotations. Each method returns a Call that sends nothing until execute or enqueue runs,
 * and each Call runs only once. Methods taking a raw RequestBody leave building the JSON to the
 * caller. The typed ones let the converter the Retrofit instance was built with serialize the
 * parameter object. The last three send no body of their own.
 */
package com.rallarix.robot.net;

import com.rallarix.robot.entity.AgeCategoryResp;
import com.rallarix.robot.entity.AlbumContentQueryIdParams;
import com.rallarix.robot.entity.AlbumContentQueryWordParams;
import com.rallarix.robot.entity.AlbumContentResp;
import com.rallarix.robot.entity.AlbumListParams;
import com.rallarix.robot.entity.AlbumListResp;
import com.rallarix.robot.entity.BabyTalkResp;
import com.rallarix.robot.entity.BaseResp;
import com.rallarix.robot.entity.CommonResp;
import com.rallarix.robot.entity.ContentTypeParams;
import com.rallarix.robot.entity.ContentTypeResponse;
import com.rallarix.robot.entity.PhoneModelParams;
import com.rallarix.robot.entity.PlayListResp;
import com.rallarix.robot.entity.QueryAlbumListParams;
import com.rallarix.robot.entity.QueryAlbumListResp;
import com.rallarix.robot.entity.QueryBabyTalkParams;
import com.rallarix.robot.entity.QueryBabyTalkParams2;
import com.rallarix.robot.entity.QueryCategoryLevOneListParams;
import com.rallarix.robot.entity.QueryCategoryLevOneListResp;
import com.rallarix.robot.entity.QueryFavouriteList;
import com.rallarix.robot.entity.RecommendCategoryResp;
import com.rallarix.robot.entity.RecommendItemResp;
import com.rallarix.robot.entity.ResRegist;
import com.rallarix.robot.entity.ResVerify;
import com.rallarix.robot.entity.RespBind;
import com.rallarix.robot.entity.RespModifyPwd;
import com.rallarix.robot.entity.RespPwdLogin;
import com.rallarix.robot.entity.RespUsrInfo;
import com.rallarix.robot.entity.TypeCategoryResp;
import com.rallarix.robot.entity.UpdateVersionInfo;
import com.rallarix.robot.entity.UserIdRidSessionParams;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's HTTP interface as RobotApiClient uses it: every method is a JSON POST to a path
 * named after the method, relative to the base URL the service was built with.
 */
public interface ApiService {

    /**
     * Paths have no leading slash, so they resolve under the base URL's own path, and Retrofit
     * requires that base URL to end in "/". For example, a base ending in "/api/" gives
     * ".../api/loginWithPassword".
     */
    @POST("loginWithPassword")
    Call<RespPwdLogin> loginWithPassword(@Body RequestBody body);

    /**
     * ResRegist's ret is text, while the other responses shown carry an int ret.
     */
    @POST("registerUser")
    Call<ResRegist> registerUser(@Body RequestBody body);

    @POST("requestVerifyCode")
    Call<ResVerify> requestVerifyCode(@Body RequestBody body);

    /**
     * modifyPassword and resetPassword both answer with RespModifyPwd, so one piece of result
     * handling can serve both.
     */
    @POST("modifyPassword")
    Call<RespModifyPwd> modifyPassword(@Body RequestBody body);

    @POST("resetPassword")
    Call<RespModifyPwd> resetPassword(@Body RequestBody body);

    @POST("queryUserInfo")
    Call<RespUsrInfo> queryUserInfo(@Body RequestBody body);

    /**
     * Three binding endpoints share RespBind; which element type its robots text holds depends on
     * the endpoint called.
     */
    @POST("queryRobotBinding")
    Call<RespBind> queryRobotBinding(@Body RequestBody body);

    @POST("bindRobot")
    Call<RespBind> bindRobot(@Body RequestBody body);

    @POST("bindRobotDevice")
    Call<RespBind> bindRobotDevice(@Body RequestBody body);

    /**
     * Favourite list endpoints. Add and delete reply only with ret and msg through CommonResp, so
     * the new list must be fetched again with queryFavouriteList.
     */
    @POST("queryFavouriteList")
    Call<QueryFavouriteList> queryFavouriteList(@Body RequestBody body);

    @POST("addFavouriteList")
    Call<CommonResp> addFavouriteList(@Body RequestBody body);

    @POST("deleteFavouriteList")
    Call<CommonResp> deleteFavouriteList(@Body RequestBody body);

    /**
     * The stored play list comes back in PlayListResp; its entries have the
     * PlayListData.PlayListItemData shape.
     */
    @POST("queryPlayList")
    Call<PlayListResp> queryPlayList(@Body RequestBody body);

    @POST("queryRecommendItems")
    Call<RecommendItemResp> queryRecommendItems(@Body RequestBody body);

    @POST("queryUpdateVersion")
    Call<UpdateVersionInfo> queryUpdateVersion(@Body RequestBody body);

    /**
     * From here on the body is a typed parameter object rather than a RequestBody. The converter
     * turns its fields into the JSON keys.
     */
    @POST("queryAlbumContentById")
    Call<AlbumContentResp> queryAlbumContentById(@Body AlbumContentQueryIdParams body);

    @POST("searchAlbumContent")
    Call<AlbumContentResp> searchAlbumContent(@Body AlbumContentQueryWordParams body);

    /**
     * queryAlbumList and the two queries below use different parameter and response types, so
     * their results cannot be parsed with one shared class.
     */
    @POST("queryAlbumList")
    Call<AlbumListResp> queryAlbumList(@Body AlbumListParams body);

    /**
     * ByType and NotByType take the same QueryAlbumListParams and return the same
     * QueryAlbumListResp; only the path differs.
     */
    @POST("queryAlbumListByType")
    Call<QueryAlbumListResp> queryAlbumListByType(@Body QueryAlbumListParams body);

    @POST("queryAlbumListNotByType")
    Call<QueryAlbumListResp> queryAlbumListNotByType(@Body QueryAlbumListParams body);

    /**
     * Both reply with BaseResp alone, so only ret and msg are read back.
     */
    @POST("queryPhoneModelInfo")
    Call<BaseResp> queryPhoneModelInfo(@Body PhoneModelParams body);

    @POST("postUserSession")
    Call<BaseResp> postUserSession(@Body UserIdRidSessionParams body);

    /**
     * Two baby-talk queries with different parameter types share BabyTalkResp.
     */
    @POST("queryBabyTalk")
    Call<BabyTalkResp> queryBabyTalk(@Body QueryBabyTalkParams body);

    @POST("queryBabyTalkById")
    Call<BabyTalkResp> queryBabyTalkById(@Body QueryBabyTalkParams2 body);

    @POST("queryCategoryLevelOneList")
    Call<QueryCategoryLevOneListResp> queryCategoryLevelOneList(@Body QueryCategoryLevOneListParams body);

    @POST("queryContentTypes")
    Call<ContentTypeResponse> queryContentTypes(@Body ContentTypeParams body);

    @POST("queryAgeCategories")
    Call<AgeCategoryResp> queryAgeCategories();

    @POST("queryTypeCategories")
    Call<TypeCategoryResp> queryTypeCategories();

    @POST("queryRecommendCategories")
    Call<RecommendCategoryResp> queryRecommendCategories();
}
