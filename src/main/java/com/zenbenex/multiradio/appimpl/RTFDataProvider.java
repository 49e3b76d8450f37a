/*
 * Fetches channels, localization maps and project info through a Retrofit API interface; each call
 * is enqueued asynchronously and returned as a cancellable ProviderRequest. RTFCallback routes the
 * outcome: a successful body goes to the DataListener, while failures and non-2xx responses are
 * sorted into ErrorHandler callbacks followed by onFinallyError. Project info requests carry a
 * Bearer JWT signed with an HMAC key that comes Base64-encoded from the native library loaded when
 * the class initializes.
 */
package com.zenbenex.multiradio.appimpl;

import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.zenbenex.multiradio.MultiRadioApp;
import com.zenbenex.multiradio.appimpl.retrofit.APIService;
import com.zenbenex.multiradio.domain.ApiError;
import com.zenbenex.multiradio.domain.DataListener;
import com.zenbenex.multiradio.domain.DataProvider;
import com.zenbenex.multiradio.domain.ErrorHandler;
import com.zenbenex.multiradio.domain.ProviderRequest;
import com.zenbenex.radio.domain.DataModel;
import com.getkeepsafe.relinker.ReLinker;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKey;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RTFDataProvider implements DataProvider {

    static {
        // If System.loadLibrary cannot find the keys library, ReLinker retries loading it using
        // the application context.
        try {
            System.loadLibrary("keys");
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
            ReLinker.loadLibrary(MultiRadioApp.getInstance().getApplicationContext(), "keys");
        }
    }

    private final Retrofit retrofit;
    private final APIService apiService;
    private String projectId;

    public RTFDataProvider(Retrofit retrofit, String projectId) {
        this.retrofit = retrofit;
        this.projectId = projectId;
        this.apiService = this.retrofit.create(APIService.class); // Create an instance of our API interface.
    }

    private String createJwt(String jwtKey) {

        // getBytes uses the platform default charset. hmacShaKeyFor rejects keys shorter than 256
        // bits with a WeakKeyException, which propagates out of getProjectInfo because that method
        // catches only UnsupportedEncodingException and UnsatisfiedLinkError.
        SecretKey key = Keys.hmacShaKeyFor(jwtKey.getBytes());

        return Jwts.builder()
                .claim("ProjectId", projectId)
                .signWith(key)
                .compact();
    }

    private String bearerHeader(String jwt) {
        return "Bearer " + jwt;
    }

    public native String getNativeKey();

    public static class RTFCallback<T> implements Callback<T> {
        private Retrofit retrofit;

        public RTFCallback(Retrofit retrofit, @NonNull DataListener<T> listener, @NonNull ErrorHandler handler) {
            this.retrofit = retrofit;
            this.listener = listener;
            this.handler = handler;
        }

        private DataListener<T> listener;

        private ErrorHandler handler;

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // A cancelled call, for example after RTFProviderRequest.cancel, reaches no handler
            // method, not even onFinallyError.
            if (!call.isCanceled()) {
                try {
                    // Rethrowing lets the catch clauses sort the failure by type.
                    // MalformedJsonException is tested before the broader cases and counts as a
                    // parse error. JSON errors, state errors or a truncated stream count as a
                    // server error, and anything else, such as a network IOException, counts as a
                    // connection error. No branch reaches onTimeoutError or onUnknownError.
                    throw t;
                } catch (MalformedJsonException e) {
                    e.printStackTrace();
                    handler.onParseError();
                } catch (JsonParseException | EOFException | IllegalStateException e) {
                    e.printStackTrace();
                    handler.onServerError();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    handler.onConnectionError();
                } finally {
                    handler.onFinallyError();
                }
            }
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // isSuccessful is true for 2xx codes; on this path onFinallyError is not called.
            if (response.isSuccessful()) {
                listener.onResponse(response.body());
            } else {
                try {
                    // The error body is parsed with the converter Retrofit uses for ApiError; a
                    // null result falls back to a server error.
                    Converter<ResponseBody, ApiError> errorConverter = retrofit.responseBodyConverter(ApiError.class, ApiError.class.getAnnotations());
                    ApiError apiError = errorConverter.convert(response.errorBody());
                    if (apiError != null) {
                        handler.onAPIError(apiError);
                    } else {
                        handler.onServerError();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // MalformedJsonException extends IOException, so it is caught here and told
                    // apart by instanceof.
                    if (e instanceof MalformedJsonException) {
                        handler.onParseError();
                    } else {
                        handler.onServerError();
                    }
                    Log.e("execute", e + "");
                } catch (JsonParseException | IllegalStateException e) {
                    e.printStackTrace();
                    handler.onServerError();
                } finally {
                    handler.onFinallyError();
                }
            }
        }
    }

    public static class RTFProviderRequest implements ProviderRequest {
        private Call<?> call;

        public RTFProviderRequest(Call<?> call) {
            this.call = call;
        }

        @Override
        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }
    }

    public static String getLangCode() {
        // The default locale's lowercase ISO language code, such as en, is sent with channel and
        // project requests.
        return Locale.getDefault().getLanguage();
    }

    @Override
    public ProviderRequest getChannel(String id, DataListener<DataModel.StationInfoData> listener, ErrorHandler handler) {
        Call<DataModel.StationInfoData> call = apiService.getChannel(id, getLangCode());
        call.enqueue(new RTFCallback<DataModel.StationInfoData>(retrofit, listener, handler));
        // The returned request wraps the enqueued call, so cancelling it makes
        // RTFCallback.onFailure skip the handler through its isCanceled check.
        return new RTFProviderRequest(call);
    }

    @Override
    public ProviderRequest getLocalization(String url, DataListener<Map<String, String>> listener,
                                           ErrorHandler handler) {
        Call<Map<String, String>> call = apiService.getLocalization(url);
        call.enqueue(new RTFCallback<Map<String, String>>(retrofit, listener, handler));
        return new RTFProviderRequest(call);
    }

    @Override
    public ProviderRequest getProjectInfo(DataListener<DataModel.StationInfoData> listener, ErrorHandler handler) {
        // If the native key cannot be read or decoded, the error is only printed, and the request
        // still goes out with a Bearer header that carries no token.
        String key = "";
        try {
            String decodedKey = new String(Base64.decode(getNativeKey(), Base64.DEFAULT), "UTF-8");
            key = createJwt(decodedKey);
        } catch (UnsupportedEncodingException | UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        String bearer = bearerHeader(key);
        Call<DataModel.StationInfoData> call = apiService.getProjectInfo(bearer, getLangCode());
        call.enqueue(new RTFCallback<DataModel.StationInfoData>(retrofit, listener, handler));
        return new RTFProviderRequest(call);
    }
}
