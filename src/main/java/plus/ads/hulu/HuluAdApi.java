/*
 * Declares Retrofit calls that return raw ResponseBody, so callers parse the JSON themselves.
 * fetchAds sends the app, ad space, platform and limit as query parameters. incrementAdClick posts
 * to the ad's own path.
 */
package plus.ads.hulu;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The ad server: native ads for an ad space ({"data": [ad, ...]}) and click counts.
 */
public interface HuluAdApi {

    @GET("ads/")
    Call<ResponseBody> fetchAds(@Query("app_id") String applicationId, @Query("ad_space_id") String adSpaceId, @Query("platform") String platform, @Query("limit") int limit);

    @POST("ads/{id}/click/")
    Call<ResponseBody> incrementAdClick(@Path("id") String adId);
}
