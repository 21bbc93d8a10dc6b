package cn.galvitra.plauncher.network;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * 更新服务接口
 */
public interface UpdateService {
    
    /**
     * 检查版本更新
     */
    @GET("update.json")
    Call<UpdateResponse> checkForUpdates();
}
