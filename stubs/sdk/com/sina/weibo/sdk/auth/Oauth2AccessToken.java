// Stand-in for the Weibo SDK's Oauth2AccessToken (the app only declares a field of this type).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
