package com.pay.http;

/**
 * Stand-in for the pay SDK's answer to one HTTP request.
 */
public class APBaseHttpAns {
}
