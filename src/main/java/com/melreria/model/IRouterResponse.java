/*
 * Callback that receives either a raw result string or an error description.
 */
package com.melreria.model;

public interface IRouterResponse {
    void onSuccess(String result);
 
    void onError(String errorInfo);
}
