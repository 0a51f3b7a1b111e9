/*
 * Gives callers the shared BaseApi, taken from LeancloudCacheDataApi.get with the application
 * context.
 */
package com.brilelia.dkjt.api;

import com.brilelia.dkjt.App;

public abstract class ApiService {

    public static BaseApi get() {
        return LeancloudCacheDataApi.get(App.getContext());
    }

}
