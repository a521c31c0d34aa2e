/*
 * Subclasses get each Retrofit outcome through four hooks. onDismissDialog runs before anything
 * else, then exactly one of onSuccess, onNesineErrorListWithData or onFail runs. A response counts
 * as success only when its code is in the OK range, its body is non-null and the body carries no
 * envelope errors. Every other response, including one with a null body, reaches the error hook
 * with its code, the collected errors and whatever body there was. Transport failures go to onFail
 * and never touch the server clock.
 */
package api;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import livescore.model.BaseModel;
import livescore.model.NesineApiError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import telririo.NesineLiveScoreApp;

import utils.AndroidHelper;

/**
 * Splits a server answer into success, error and failure. The wait dialog is closed first in
 * every case, and each answer's Date header sets the app's server time and server-client
 * difference, which the match minutes are counted with.
 */
public abstract class NesineCallback<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onNesineErrorListWithData(int code, @Nullable List<NesineApiError> errors, @Nullable T data);

    public abstract void onFail(Call<T> call, Throwable t);

    public abstract void onDismissDialog();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onDismissDialog();
        // A missing or unparsable Date header gives null, which leaves the app's previous server
        // time and difference as they were.
        Date serverDate = response.headers().getDate("Date");
        if (serverDate != null) {
            NesineLiveScoreApp app = NesineLiveScoreApp.getInstance();
            app.setServerTime(serverDate.getTime());
            // The difference is positive when the server is ahead: a server at 10:00:05 and a
            // device at 10:00:00 give 5000.
            app.setServerClientDiff(serverDate.getTime() - System.currentTimeMillis());
        }
        T body = response.body();
        List<NesineApiError> errors = getErrors(body);
        // The lower bound is inclusive and the upper one exclusive.
        boolean success = response.code() >= AndroidHelper.Constants.HTTP_SUCCESSED_RESPONSE_CODE
                && response.code() < AndroidHelper.Constants.HTTP_OK_UPPER_BOUND_CODE;
        if (success && body != null && errors.isEmpty()) {
            onSuccess(call, response);
        } else {
            onNesineErrorListWithData(response.code(), errors, body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onDismissDialog();
        onFail(call, t);
    }

    /**
     * Returns a new list that is never null, so the isEmpty check above needs no null test. The
     * single exceptionInfo comes first, then the list entries in order. A null body or one that is
     * not a BaseModel gives an empty list.
     */
    private List<NesineApiError> getErrors(T body) {
        List<NesineApiError> errors = new ArrayList<>();
        if (body instanceof BaseModel) {
            BaseModel<?> model = (BaseModel<?>) body;
            if (model.getExceptionInfo() != null) {
                errors.add(model.getExceptionInfo());
            }
            if (model.getExceptionInfoList() != null) {
                errors.addAll(model.getExceptionInfoList());
            }
        }
        return errors;
    }
}
