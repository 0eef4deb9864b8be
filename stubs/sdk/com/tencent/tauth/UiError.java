/* Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: called members only. */
package com.tencent.tauth;

public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
