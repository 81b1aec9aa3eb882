/*
 * Continuation that AppPrefs.refreshToken receives from CompanyListHandler. On success it repeats
 * getCompanies with the original callback, and on failure it reports a fixed server-error message.
 */
package com.drasabex.app.api;

class CompanyListCallback implements ApiClient.ResultCallback {
    final CompanyListHandler parent;

    CompanyListCallback(CompanyListHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object result) {
        parent.client.getCompanies(parent.callback);
    }

    @Override
    public void onFailure(Object result) {
        parent.callback.onFailure("服务器出错，请稍后再试或与客服人员联系");
    }
}
