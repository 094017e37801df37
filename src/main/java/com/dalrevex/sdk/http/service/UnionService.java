package com.dalrevex.sdk.http.service;

/**
 * Marker of the Retrofit service interfaces that RetrofitUtils and VolleyUtils register by class.
 */
public interface UnionService {
}
