/*
 * Runs Retrofit calls for a fragment subclass, showing a progress view while they run and
 * cancelling them all in onPause. A public callAsync wraps the caller's handlers with
 * makeCallback, which drops any result for a call no longer tracked in mCalls. Then makeUICallback
 * adds, when a login is stored, a password prompt for empty auth failures. After a successful
 * re-login the rejected call is cloned and sent again. mCalls, the progress view and the
 * delayed-task handler are shared across these steps and are only reset by onPause.
 */
package com.lorbelia.ui.core;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorbelia.App;
import com.lorbelia.R;
import com.lorbelia.api.user.model.Account;
import com.lorbelia.api.utility.RetrofitErrorHandler;
import com.lorbelia.core.utility.logging.Logger;
import com.lorbelia.core.utility.retrofit.CallbackMaker;
import com.lorbelia.ui.login.model.LoginResult;
import com.lorbelia.ui.login.tasks.BaseLoginTask;
import com.lorbelia.ui.login.tasks.UserLoginTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.LinkedList;
import java.util.List;

public class AsyncShieldFragment extends Fragment {
  /**
   * Calls still waiting for a result; a result is delivered only if its call can be removed from
   * here, so clearing the list in onPause silences late answers.
   */
  private List<Call> mCalls = new LinkedList<>();
  private Handler mDelayedHandler = new Handler();
  private View mProgressShield;

  /**
   * With no stored login there is nothing to re-authenticate with, so the callback is returned
   * unwrapped.
   */
  private <T> Callback makeUICallback(Callback callback) {
    String login = App.get().getLogin();
    if (login == null) {
      return callback;
    } else {
      return new Callback<T>() {
        @Override
        public void onFailure(Call<T> call, Throwable error) {
          callback.onFailure(call, error);
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
          int code = response.code();
          // An auth failure with an empty body means the session is gone: ask for the password again
          if (401 == code || 403 == code || 511 == code) {
            ResponseBody body = response.errorBody();
            // contentLength is -1 when the length is unknown, so such a body also counts as
            // present and goes straight to the callback.
            if (body != null && 0 != body.contentLength())
              callback.onResponse(call, response);
            else {
              // 401 picks the login-required message; 403 and 511 pick the session-ended one.
              int id = 401 == code ? R.string.msg_login_required : R.string.msg_session_ended;
              showLoginDialog(call, callback, response, login, id);
            }
          } else {
            callback.onResponse(call, response);
          }
        }
      };
    }
  }

  /**
   * The original call stays in mCalls while the dialog is open, and the progress view stays
   * visible. So passing the old response back on cancel or failed login still gets past the
   * removal check in makeCallback. If the fragment has no activity, the 401/403/511 response is
   * passed on unchanged.
   */
  private <T> void showLoginDialog(Call<T> call, Callback callback, Response<T> response,
                                   String login, int id) {
    FragmentActivity activity = getActivity();
    if (activity == null)
      callback.onResponse(call, response);
    else {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(id);

      final EditText text = new EditText(getActivity());
      text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      text.setHint(R.string.prompt_password);

      builder.setView(text);

      builder.setPositiveButton(R.string.prompt_login, (di, which) -> {
        BaseLoginTask.ILoginHandler handler = new BaseLoginTask.ILoginHandler() {
          @Override
          public Context getContext() {
            return activity;
          }

          @Override
          public void onLoginCancelled() {
            callback.onResponse(call, response);
          }

          @Override
          public void onLoginResult(LoginResult result) {
            // Retry the rejected call once the user has logged in again
            if (result.success()) {
              // A Retrofit call can run only once, so a clone is sent; it is tracked so onPause
              // can cancel it and its result is accepted.
              Call<T> clone = call.clone();
              mCalls.add(clone);
              clone.enqueue(callback);
            } else {
              callback.onResponse(call, response);
            }
          }

          @Override
          public void setAccount(Account account) {
            App.get().setAccount(account);
          }

          @Override
          public void showProgress(boolean show) {

          }
        };

        new UserLoginTask(handler, login, text.getText().toString()).execute();
      });

      builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onResponse(call, response));

      builder.show();
    }
  }

  private <T> Callback makeCallback(CallbackMaker.IResponseHandler<T> handler,
                               CallbackMaker.IErrorHandler<T> errorHandler) {
    return CallbackMaker.<T>makeCallback(
        (call, response) -> {
          // False means onPause already cancelled and cleared this call, so its result is ignored
          // and the progress view is left alone.
          if (!mCalls.remove(call)) {
            return;
          }
          showProgress(false);
          if (!response.isSuccessful()) {
            Logger.e("call", response);
          }
          if (handler != null) {
            handler.onResponse(call, response);
          }
        }, (call, error) -> {
          if (!mCalls.remove(call)) {
            return;
          }
          showProgress(false);
          // Cancelled calls fail by design, so only real failures are logged.
          if (!call.isCanceled()) {
            Logger.e(this, call, error);
          }
          if (errorHandler != null) {
            errorHandler.onFailure(call, error);
          }
        });
  }

  /**
   * If enqueue throws, the call is never tracked and the progress view is hidden again.
   */
  private <T> void callAsync(Call<T> call, Callback callback) {
    try {
      showProgress(true);
      call.enqueue(makeUICallback(callback));
      mCalls.add(call);
    } catch (Exception e) {
      showProgress(false);
    }
  }

  /**
   * The previous progress view is hidden before being replaced so it cannot stay visible after
   * losing its owner.
   */
  protected void setProgressView(View progressView) {
    if (mProgressShield != null) {
      mProgressShield.setVisibility(View.GONE);
    }
    mProgressShield = progressView;
  }

  protected void setProgressView(View parentView, int resId) {
    setProgressView(parentView.findViewById(resId));
  }

  private void showProgress(boolean show) {
    if (mProgressShield != null) {
      mProgressShield.setVisibility(show ? View.VISIBLE : View.GONE);
    }
  }

  protected <T> void showRequestError(Response<T> response) {
    String error = RetrofitErrorHandler.getErrorString(response);
    Logger.e("Error", error);
    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
  }

  protected void showRequestException(Throwable e) {
    Logger.e("RequestError", e);
    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
  }

  public <T> void showRequestException(Call<T> call, Throwable error) {
    showRequestException(error);
  }

  public <T> void callAsync(Call<T> call, CallbackMaker.IResponseHandler<T> responseHandler,
                            CallbackMaker.IErrorHandler<T> errorHandler) {
    callAsync(call, makeCallback(responseHandler, errorHandler));
  }

  /**
   * Removing first keeps at most one pending copy of the task, so calling this again restarts the
   * delay rather than adding a second run.
   */
  protected void callDelayed(Runnable task, long delay) {
    mDelayedHandler.removeCallbacks(task);
    mDelayedHandler.postDelayed(task, delay);
  }

  protected void cancelDelayed(Runnable task) {
    mDelayedHandler.removeCallbacks(task);
  }

  public View getProgressView() {
    return mProgressShield;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Passing null removes every pending task and message on this handler, including all
    // callDelayed tasks.
    mDelayedHandler.removeCallbacksAndMessages(null);
    for (Call call : mCalls) {
      call.cancel();
    }
    mCalls.clear();
    showProgress(false);
  }
}
