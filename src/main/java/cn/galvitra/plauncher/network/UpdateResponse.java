/*
 * Body of the update check, parsed by Gson. Each field binds to the JSON key named in its
 * annotation and stays null when that key is missing.
 */
package cn.galvitra.plauncher.network;

import com.google.gson.annotations.SerializedName;

/**
 * 更新响应数据模型
 */
public class UpdateResponse {
    
    @SerializedName("latestVersion")
    public String latestVersion;
    
    @SerializedName("downloadUrl")
    public String downloadUrl;
    
    @SerializedName("updateLog")
    public String updateLog;
    
    @SerializedName("userVersion")
    public String userVersion;
}
