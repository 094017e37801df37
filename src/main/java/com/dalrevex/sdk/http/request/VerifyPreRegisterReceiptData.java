package com.dalrevex.sdk.http.request;

/**
 * Verifies a pre-registration reward receipt.
 */
public class VerifyPreRegisterReceiptData extends UnionReqBody {
}
