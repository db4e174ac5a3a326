// Stand-in for the Umeng share SDK, which no registry serves: hands out a UMSocialService.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
