// Part of the stand-in for the app store's billing client (see BillingHelper): the outcome of an
// operation.
package com.dorteza.learnchinese.a;

public class ErrorInfo {
    public static final int OK = 0;
    public static final int UNPAID = 1;

    private final int response;
    private final String message;

    public ErrorInfo(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "ErrorInfo: " + message + " (response " + response + ")";
    }
}
