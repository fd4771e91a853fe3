/*
 * Retrofit interface whose three GET paths resolve against the base URL of whichever Retrofit
 * instance creates it, returning the config, current shows and shows for one id.
 */
package tv.velrovia.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

import tv.velrovia.model.Conf;
import tv.velrovia.model.CurShow;

public interface ApiService {


    @GET("velrovia_tv_conf.json")
    Call<Conf> getConf();

    @GET("cur_shows")
    Call<List<CurShow>> getCurrentShows();

    @GET("get_all_show_by_id")
    Call<Map<String, List<CurShow>>> getShowsById(@Query("id") String nameId);
}
