/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: called members only. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
