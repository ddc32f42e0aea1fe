/*
 * Declares the form-encoded POSTs for chat and dating. Each call passes its address as @Url, and
 * Retrofit parses the JSON answer into BaseResponseModel, whose data type differs per request.
 */
package com.cydelor.challenge.server;

import com.cydelor.challenge.server.model.FriendListResult;
import com.cydelor.challenge.server.response.BaseResponseModel;
import com.cydelor.challenge.vote.DatingStatusResponse;
import com.cydelor.challenge.vote.EnterDatingResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/** The chat and random-dating requests of the community server; each names its full address. */
public interface ChatApi {

    @FormUrlEncoded
    @POST
    Call<BaseResponseModel<EnterDatingResponse>> enterActivity(@Url String url, @Field("lang") String lang,
                                                               @Field("uid") String uid);

    @FormUrlEncoded
    @POST
    Call<BaseResponseModel<Integer>> getActivityStatus(@Field("uid") String uid, @Url String url);

    @FormUrlEncoded
    @POST
    Call<BaseResponseModel<String>> setTopper(@Field("isTop") int isTop, @Field("fuid") String fuid,
                                              @Field("uid") String uid, @Url String url);

    @FormUrlEncoded
    @POST
    Call<BaseResponseModel<String>> cancelMatch(@Field("fuid") String fuid, @Field("uid") String uid,
                                                @Field("reason") String reason, @Url String url);

    /**
     * page and timeStamp select the page. A result with flag 1 has more pages, which are asked for
     * from its timeStamp.
     */
    @FormUrlEncoded
    @POST
    Call<BaseResponseModel<FriendListResult>> getFriendList(@Field("page") int page, @Field("uid") String uid,
                                                            @Field("timeStamp") long timeStamp, @Url String url);

    @FormUrlEncoded
    @POST
    Call<BaseResponseModel<Boolean>> cancelActivity(@Url String url, @Field("uid") String uid);

    @FormUrlEncoded
    @POST
    Call<BaseResponseModel<DatingStatusResponse>> getMatchStatus(@Url String url, @Field("uid") String uid);

    @FormUrlEncoded
    @POST
    Call<BaseResponseModel<Long>> sendMessage(@Field("fuid") String fuid, @Field("uid") String uid,
                                              @Field("body") String body, @Url String url);
}
