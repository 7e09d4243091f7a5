/*
 * Retrofit endpoints for the work circle. They cover fetching the list, one item, deleting a post,
 * liking, tipping and deleting a comment, each sent as a POST with a JSON body. Every request
 * carries the header baseUrlKey:work_circle, which matches the urlKey on the two annotated host
 * constants. The list call returns CircleListResponse unwrapped, the same type the cache provider
 * wraps. The others return HttpResponseBody. The single-item lookup takes the same
 * DeleteCircleParam body as deletion.
 */
package com.calsalia.modulecircle.api;

import com.calsalia.basiclib.data.net.annotation.BaseUrl;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulecircle.entity.CircleCommentEntity;
import com.calsalia.modulecircle.entity.CircleFavorEntity;
import com.calsalia.modulecircle.entity.CircleListEntity;
import com.calsalia.modulecircle.entity.CircleListResponse;
import com.calsalia.modulecircle.entity.DeleteCircleParam;
import com.calsalia.modulecircle.entity.DeleteCommentParam;
import com.calsalia.modulecircle.entity.FavorCircleParam;
import com.calsalia.modulecircle.entity.GetCircleListParam;
import com.calsalia.modulecircle.entity.TipCircleParam;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface WorkCircleService {
  /**
   * The release and test hosts share urlKey work_circle and differ only by env, 1 and 2. The
   * endpoints name that key in a header instead of a host.
   */
  @BaseUrl(env = 1 , urlKey = "work_circle")
  String BASE_CIRCLE_URL_RELEASE = "https://circle-api.example:20001";
  @BaseUrl(env = 2 , urlKey = "work_circle")
  String BASE_CIRCLE_URL_TEST = "https://circle-api-test.example:20001";

  /**
   * 获取工作圈列表
   */
  @Headers({
      "baseUrlKey:work_circle"
  })
  @POST("longchat/app/v1/remote/getFriendCircle")
  Flowable<CircleListResponse> getWorkCircleList(@Body GetCircleListParam params);

  /**
   * 获取单个工作圈
   */
  @Headers({
      "baseUrlKey:work_circle"
  })
  @POST("longchat/app/v1/remote/getWorkOByDatakey")
  Flowable<HttpResponseBody<CircleListEntity>> getWorkCircleItem(@Body DeleteCircleParam params);

  /**
   * 删除工作圈
   */
  @Headers({
      "baseUrlKey:work_circle"
  })
  @POST("longchat/app/v1/remote/deleteWorko")
  Flowable<HttpResponseBody> deleteWorkCircle(@Body DeleteCircleParam params);

  /**
   * 点赞工作圈
   */
  @Headers({
      "baseUrlKey:work_circle"
  })
  @POST("longchat/app/v1/remote/zan")
  Flowable<HttpResponseBody<CircleFavorEntity>> favorWorkCircle(@Body FavorCircleParam params);

  /**
   * 打赏工作圈
   */
  @Headers({
      "baseUrlKey:work_circle"
  })
  @POST("longchat/app/v1/remote/sendDragonCoin")
  Flowable<HttpResponseBody> tipWorkCircle(@Body TipCircleParam params);

  /**
   * 删除评论
   */
  @Headers({
      "baseUrlKey:work_circle"
  })
  @POST("longchat/app/v1/remote/deleteComment")
  Flowable<HttpResponseBody<CircleCommentEntity>> deleteWorkComment(@Body DeleteCommentParam params);


}
