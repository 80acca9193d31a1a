/*
 * Builds Retrofit service proxies for the app-manager API against the base URL from ApiUris, going
 * through RetrofitFactory on each create call.
 */
package com.valvirex.vulture.business.appmanager;

import com.valvirex.vulture.audio.ApiUris;
import com.valvirex.vulture.utils.retrofit.RetrofitFactory;

/**
 * RestApi 实例生成器
 */
public class ApiFactory {

    private ApiFactory() {
    }

    /**
     * 获取 RestApi 实例
     */
    public static <T> T create(Class<T> iApi) {
        return RetrofitFactory.createAppManagerRetrofitApi( ApiUris.baseApiUrl()).create(iApi);
    }
}
