/*
 * Response body of UpdateService's check, carrying two string values.
 */
package cn.galvitra.plauncher;

class UpdateResponse {
    String latestVersion;
    String downloadUrl;

}
