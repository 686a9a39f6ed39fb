/*
 * Talks to the app's HTTP backend: each public method checks its arguments, builds a parameter
 * list, sends it as a GET query through buildUri and getSafely or executeGet, or as a POST form
 * through postForm, and maps the reply into a typed result. Replies are text lines of key=value
 * that parseResponse turns into a map, where "status" decides success and "msg" supplies the
 * server's error text, otherwise a string resource is used. One instance from getInstance shares
 * the pooled HTTP client and the Backend settings. Signed calls fetch the server time first and
 * pass it with a signature.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.AccountMenuItem;
import com.raldenix.android.cheapCalls.backend.Backend;
import com.raldenix.android.cheapCalls.backend.BackendErrorCode;
import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.backend.BackendResultAltNumVerifMethod;
import com.raldenix.android.cheapCalls.backend.BackendResultCall;
import com.raldenix.android.cheapCalls.backend.BackendResultCallVerification;
import com.raldenix.android.cheapCalls.backend.BackendResultCallback;
import com.raldenix.android.cheapCalls.backend.BackendResultCallthru;
import com.raldenix.android.cheapCalls.backend.BackendResultEntries;
import com.raldenix.android.cheapCalls.backend.BackendResultInAppNonce;
import com.raldenix.android.cheapCalls.backend.BackendResultInAppPurchase;
import com.raldenix.android.cheapCalls.backend.BackendResultInappProducts;
import com.raldenix.android.cheapCalls.backend.BackendResultItems;
import com.raldenix.android.cheapCalls.backend.BackendResultLogin;
import com.raldenix.android.cheapCalls.backend.BackendResultLostPass;
import com.raldenix.android.cheapCalls.backend.BackendResultNews;
import com.raldenix.android.cheapCalls.backend.BackendResultRecommend;
import com.raldenix.android.cheapCalls.backend.BackendResultReferral;
import com.raldenix.android.cheapCalls.backend.BackendResultRegister;
import com.raldenix.android.cheapCalls.backend.BackendResultUserInfo;
import com.raldenix.android.cheapCalls.backend.BackendResultValues;
import com.raldenix.android.cheapCalls.backend.BackendResultVerificationStatus;
import com.raldenix.android.cheapCalls.backend.BillEntry;
import com.raldenix.android.cheapCalls.backend.PackEntry;
import com.raldenix.android.cheapCalls.backend.Poll;
import com.raldenix.android.cheapCalls.backend.Recommend;
import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.backend.UserMessage;
import com.raldenix.android.cheapCalls.im.ChatItemsResult;
import com.raldenix.android.cheapCalls.im.ChatMessage;
import com.raldenix.android.cheapCalls.im.ConversationInfo;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.PackageUtils;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.inapp.InAppProduct;
import com.raldenix.android.commons.inapp.InAppProducts;
import com.raldenix.android.commons.inapp.InAppPurchase;
import com.raldenix.android.commons.logging.ProcessedState;
import com.raldenix.android.commons.logging.PurchaseState;
import com.raldenix.android.commons.logging.PurchaseType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Result objects are created fresh in each call and never cached here; the only long-lived state
 * is the four fields below, which every request reads.
 */
public class BackendClient {

    /**
     * Holds the application context, since getInstance passes getApplicationContext(); it is used
     * for string resources, preferences and the chat database for the whole life of the singleton.
     */
    private Context appContext;
    /**
     * Scheme, host, port and optional basic-auth user and password of the backend; buildUri,
     * postForm and applyCredentials read it on every request, so replacing it through
     * setServerConfig redirects all later calls.
     */
    private Backend serverConfig;
    /**
     * Shared client backed by a ThreadSafeClientConnManager pool; its credentials provider is
     * reset by applyCredentials and its cookie store is emptied by clearCookies before each
     * request.
     */
    private DefaultHttpClient httpClient;
    /**
     * Lazily created singleton; once it is set, later getInstance calls ignore their context
     * argument.
     */
    private static BackendClient instance;
    
    
    //-------------------------------------------------------------
    // Constructor & Factory
    //-------------------------------------------------------------

    private BackendClient(Context context)
    {
        this.appContext = context;

        // The order matters: serverConfig must be loaded before initHttpClient runs, because
        // initHttpClient ends with applyCredentials, which reads the host, port and basic-auth
        // fields of serverConfig.
        loadServerConfig(this.appContext);
        initHttpClient();
    }


    /**
     * Returns the one shared client and builds it on first use. The context is converted to its
     * application context so the singleton does not hold on to an activity; on later calls the
     * argument plays no part.
     */
    public static BackendClient getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new BackendClient(context.getApplicationContext());
        }

        return instance;
    }


    //-------------------------------------------------------------
    // Public Backend Actions
    //-------------------------------------------------------------

    public BackendResultLostPass requestLostPassword(String user)
    {
        // Asks the server to start password recovery for a user name with POST /api/lostpass. A
        // null user fails locally with no request; a missing reply or one without status gives the
        // IO error text, and a non-OK status uses the server's msg or the generic lostpass failure
        // string.
        BackendResultLostPass result = new BackendResultLostPass();

        if(user == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user", user));

            // postForm returns null on any exception or any HTTP code other than 200; the outer
            // else branch reports both as an IO error.
            HashMap response = postForm("/api/lostpass", params);

            if(response != null && response.containsKey("status"))
            {
                // The comparison is case-sensitive, so only exactly "OK" counts as success; "ok"
                // falls into the failure branch.
                if(((String) response.get("status")).equals("OK"))
                {
                    // success
                    result.setSuccess(true);
                    result.setMessage(appContext.getString(R.string.lostpass_success));
                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.lostpass_failed));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }


    public BackendResultRegister register(String user, String pass) {
        // Creates an account with POST /api/register. The server time is fetched first and sent as
        // "time", together with a signature over the user name and that same timestamp, so both
        // values must come from the one getServerTime call. On OK the server's "auth" token and
        // the user name are returned.
        BackendResultRegister result = new BackendResultRegister();

        if(user == null || pass == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            // This is an extra GET round trip before the POST; the returned timestamp is reused
            // both for the "time" parameter and for the signature below.
            String timestamp = getServerTime();

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("user", user));
            params.add(new BasicNameValuePair("pass", pass));
            // buildSignature receives the user name and the timestamp; the password is not passed
            // to it.
            params.add(new BasicNameValuePair("sig", Session.buildSignature(appContext, user, timestamp)));

            HashMap response = postForm("/api/register", params);

            if(response != null && response.containsKey("status"))
            {
                if(((String) response.get("status")).equals("OK"))
                {
                    // success
                    result.setSuccess(true);
                    // The auth token is copied without a containsKey check, so an OK reply without
                    // "auth" yields a null token in the result.
                    result.setAuth((String) response.get("auth"));
                    result.setUsername(user);
                    result.setMessage(appContext.getString(R.string.register_success));
                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.register_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }


    public BackendResultLogin login(String user, String pass)
    {
        // Logs in with POST /api/login. On OK the reply must carry "invited" and "numberVerified"
        // as integer strings, each compared with 1; for example invited=1 and numberVerified=0
        // give isInvited true and isConfirmed false.
        BackendResultLogin result = new BackendResultLogin();

        if(user == null || pass == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("user", user));
            params.add(new BasicNameValuePair("pass", pass));

            HashMap response = postForm("/api/login", params);

            if(response != null && response.containsKey("status"))
            {
                if(((String) response.get("status")).equals("OK"))
                {
                    // success
                    String authToken = (String) response.get("auth");
                    boolean isInvited = false;
                    boolean isConfirmed = false;

                    try {
                        // A missing key fails here as well, because Integer.parseInt(null) throws
                        // NumberFormatException; either failure turns the whole login into a
                        // failure with the unknown-error text even though the server said OK.
                        isInvited = Integer.parseInt((String) response.get("invited")) == 1;
                        isConfirmed = Integer.parseInt((String) response.get("numberVerified")) == 1;
                    }
                    catch(NumberFormatException ex) {
                        result.setSuccess(false);
                        result.setMessage(appContext.getString(R.string.backend_unknown_error));
                        return result;
                    }

                    result.setSuccess(true);
                    result.setAuthenticated(true);
                    result.setMessage(appContext.getString(R.string.login_successful));
                    result.setAuthToken(authToken);
                    result.setInvited(isInvited);
                    result.setConfirmed(isConfirmed);
                    result.setUsername(user);
                }
                else
                {
                    // A rejected login is still marked authenticated unless the reply carries an
                    // "authenticated" value other than 1.
                    result.setSuccess(false);

                    if(response.containsKey("authenticated")) {
                        result.setAuthenticated(Integer.parseInt((String) response.get("authenticated")) == 1);
                    }
                    else {
                        result.setAuthenticated(true);
                    }

                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.login_bad_credentials));
                }
            }
            else
            {
                // No reply is treated as unauthenticated here, unlike getUserInfo and
                // requestReferral, which keep authenticated true on IO errors.
                result.setSuccess(false);
                result.setAuthenticated(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultAltNumVerifMethod checkAltVerificationMethod(String auth, String altNumber, String oldNumber) {
        // Asks which verification method the server offers for a number change. All three
        // arguments must be non-empty; on empty input only the message is set, and setSuccess is
        // not called on that path.
        BackendResultAltNumVerifMethod result = new BackendResultAltNumVerifMethod();

        if(TextUtils.isEmpty(auth) || TextUtils.isEmpty(altNumber) || TextUtils.isEmpty(oldNumber))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));
            // The old number travels as "number"; the request carries only auth and this value
            // besides the common parameters.
            params.add(new BasicNameValuePair("number", oldNumber));

            HashMap response = getSafely(buildUri("/api/check-alt-num-verification-method", params));

            if(response != null && response.containsKey("status"))
            {
                // Success needs both an OK status and a "method" key; an OK reply without "method"
                // falls into the failure branch with the server's msg or the bad-request text.
                if(((String) response.get("status")).equals("OK") && response.containsKey("method"))
                {
                    // success
                    result.setSuccess(true);
                    result.setMethod((String) response.get("method"));
                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.register_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultCall callNumber(boolean dryRun, Long priceTimestamp, String callbackNumber, String number, String auth)
    {
        // Callback variant of buildCallResult; it returns a BackendResultCallback, and dryRun,
        // priceTimestamp and callbackNumber are sent only in this mode.
        return buildCallResult(true, number, auth, dryRun, priceTimestamp, callbackNumber);
    }

    public BackendResultCall callNumberDirect(String number, String auth) {
        // Call-through variant: it sends mode "ct" without dryrun, pricetimestamp or cbnum, and
        // returns a BackendResultCallthru carrying the number from the reply.
        return buildCallResult(false, number, auth, false, null, null);
    }

    /**
     * Shared path for both call modes. It builds a signed GET to /api/call and maps the reply: an
     * explicit authenticated=0 wins first, then OK with the mode's required keys, then WARN, ERR,
     * CBONLY for call-through only, NUMBER_VERIFICATION_REQUIRED, and anything else becomes a
     * generic warning. The callback path calls executeGet directly so a read timeout gets its own
     * message; call-through uses getSafely, where a timeout becomes the IO error.
     */
    private BackendResultCall buildCallResult(boolean callback, String number, String auth, boolean dryRun, Long priceTimestamp, String callbackNumber)
    {
        BackendResultCall result = null;

        // The concrete subclass is chosen up front because the success branch below casts result
        // back to it.
        if(callback)
        {
            result = new BackendResultCallback();
        }
        else
        {
            result = new BackendResultCallthru();
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String timestamp = getServerTime();

        params.add(new BasicNameValuePair("time", timestamp));
        params.add(new BasicNameValuePair("num", number));
        params.add(new BasicNameValuePair("auth", auth));
        // The signature covers the dialled number and the timestamp fetched just above.
        params.add(new BasicNameValuePair("sig", Session.buildSignature(appContext, number, timestamp)));
        // "cb" selects the callback flow and "ct" the call-through flow; the server's reply keys
        // differ accordingly ("cbsrc" versus "num").
        params.add(new BasicNameValuePair("mode", callback ? "cb" : "ct"));

        if(callback)
        {
            // "dryrun" carries dryRun as "true" or "false".
            params.add(new BasicNameValuePair("dryrun", Boolean.toString(dryRun)));

            // pricetimestamp is optional and left out entirely when priceTimestamp is null.
            if(priceTimestamp != null) {
                params.add(new BasicNameValuePair("pricetimestamp", priceTimestamp.toString()));
            }

            params.add(new BasicNameValuePair("cbnum", callbackNumber));
        }

        // buildUri prepends the common parameters; if it fails it returns null, executeGet then
        // returns null without sending, and the IO error branch is taken.
        URI uri = buildUri("/api/call", params);
        HashMap response = null;

        if(callback)
        {
            try {
                response = executeGet(uri);
            } catch (SocketTimeoutException e) {
                // a timed-out callback request is reported as a callback timeout
                result.setSuccess(false);
                result.setErrorCode(BackendErrorCode.ERROR);
                result.setMessage(appContext.getString(R.string.callback_timeout));

                return result;
            }
            catch(IOException ex) {}
        }
        else
        {
            // getSafely turns every network exception into null, so call-through failures of any
            // kind end in the call_io_error branch below.
            response = getSafely(uri);
        }

        // Reaching this point with a null response in callback mode means an IOException other
        // than a read timeout, or a non-200 reply.
        if(response != null && response.containsKey("status"))
        {
            String status = (String) response.get("status");

            // Checked before the status, so an unauthenticated reply is reported as such whatever
            // its status; no message is set on this path.
            if(response.containsKey("authenticated") && ((String) response.get("authenticated")).equals("0"))
            {
                result.setSuccess(false);
                result.setAuthenticated(false);
                result.setErrorCode(BackendErrorCode.ERROR);
            }
            else if(status.equals("OK") && response.containsKey("time") &&
                (
                    (!callback && response.containsKey("num")) || (callback && response.containsKey("cbsrc"))
                )
            )
            {
                // Success requires OK, a "time" key, and "cbsrc" for callback or "num" for
                // call-through; an OK reply missing the mode's key falls through to the generic
                // warning.
                result.setSuccess(true);

                try
                {
                if(callback)
                {
                    ((BackendResultCallback) result).setCallbackSourceNumber((String) response.get("cbsrc"));
                    // The callback timestamp is the server's "time" value; Long.parseLong throws
                    // NumberFormatException on non-numeric text, which the catch below turns into
                    // a warning.
                    result.setTimestamp(Long.parseLong((String) response.get("time")));
                }
                else
                {
                    ((BackendResultCallthru) result).setNumberToCall((String) response.get("num"));
                    // Call-through ignores the server's time value and stamps the result with the
                    // device clock in milliseconds.
                    result.setTimestamp(System.currentTimeMillis());
                }

                    // priceMString is read without a containsKey check and may be null, while
                    // priceCString and packMinutes are only set when present.
                    result.setPriceMinuteDisplayValue((String) response.get("priceMString"));

                    if(response.containsKey("priceCString")) {
                        result.setPriceCallDisplayValue((String) response.get("priceCString"));
                    }

                    if (response.containsKey("packMinutes")) {
                        result.setMinuteFromPackValue((String) response.get("packMinutes"));
                    }

                    // A missing currency code or verified number becomes an empty string rather
                    // than null.
                    result.setCurrencyCode(response.containsKey("currencyCode") ? (String) response.get("currencyCode") : "");
                    result.setVerifiedNumber(response.containsKey("verifiedNumber") ? (String) response.get("verifiedNumber") : "");

                    // A Poll is attached on every success, even when the reply has no poll keys;
                    // its key and title are then empty strings and it has no options.
                    Poll poll = new Poll();

                    poll.setKey(response.containsKey("poll.key") ? (String) response.get("poll.key") : "");
                    poll.setTitle(response.containsKey("poll.heading") ? (String) response.get("poll.heading") : "");

                    // Options are numbered from 1 and read up to the first gap: with poll.option1,
                    // poll.option2 and poll.option4 present, only the first two are added.
                    int i = 1;
                    String pollOption = "poll.option" + i;
                    boolean hasPollOption = response.containsKey(pollOption);

                    while(hasPollOption)
                    {   
                        poll.addOption((String) response.get(pollOption));

                        i++;
                        pollOption = "poll.option" + i;
                        hasPollOption = response.containsKey(pollOption);
                    }

                    result.setPoll(poll);
                }
                catch(NumberFormatException ex) {
                    // Reached on a NumberFormatException from the block above, such as a
                    // non-numeric "time"; success was set earlier and is reset to false here.
                    Log.e("CHEAP_CALLS", "Could not parse the price. " + ex.getMessage());

                    result.setSuccess(false);
                    result.setErrorCode(BackendErrorCode.WARNING);
                    result.setMessage(appContext.getString(R.string.call_error_dialog_message));
                }
            }
            else if(status.equals("WARN") && response.containsKey("msg"))
            {
                result.setSuccess(false);
                result.setErrorCode(BackendErrorCode.WARNING);
                result.setMessage((String) response.get("msg"));
            }
            else if(status.equals("ERR") && response.containsKey("msg"))
            {
                result.setSuccess(false);
                result.setErrorCode(BackendErrorCode.ERROR);
                result.setMessage((String) response.get("msg"));
            }
            else if(status.equals("CBONLY") && response.containsKey("msg") && ! callback)
            {
                result.setSuccess(false);
                result.setErrorCode(BackendErrorCode.CALLBACK_ONLY);
                result.setMessage((String) response.get("msg"));
            }
            else if(status.equals("NUMBER_VERIFICATION_REQUIRED") && response.containsKey("msg"))
            {
                result.setSuccess(false);
                result.setErrorCode(BackendErrorCode.NUMBER_VERIFICATION_REQUIRED);
                result.setMessage((String) response.get("msg"));
            }
            else
            {
                // Also catches a known status that lacks its "msg" key, such as WARN without msg.
                result.setSuccess(false);
                result.setErrorCode(BackendErrorCode.WARNING);
                result.setMessage(appContext.getString(R.string.call_error_dialog_message));
            }
        }
        else
        {
            // No reply or no status key: a network failure, a non-200 reply, or a URI that could
            // not be built.
            result.setSuccess(false);
            result.setErrorCode(BackendErrorCode.WARNING);
            result.setMessage(appContext.getString(R.string.call_io_error));
        }

        return result;
    }


    public String getServerTime()
    {
        // Fetches the server's clock from /api/time for request signing. It returns the raw "time"
        // value, an empty string when there is no reply or the reply has no key=value lines, and
        // null when the reply has lines but no "time" key.
        String timestamp = "";

        HashMap response = getSafely(
                buildUri("/api/time", new ArrayList<NameValuePair>())
        );

        if(response != null && response.size() != 0)
        {
            timestamp = (String) response.get("time");
        }

        return timestamp;
    }

    public String getPrefix() {
        // Reads the "prefix" value from /api/prefix; when there is no reply or no such key it logs
        // an error and returns an empty string.
        String prefix = "";

        HashMap response = getSafely(
                buildUri("/api/prefix", new ArrayList<NameValuePair>())
        );

        if(response != null && response.containsKey("prefix"))
        {
            prefix = (String) response.get("prefix");
        }

        if(prefix.equals(""))
        {
            Log.e("CHEAP_CALLS", "Found prefix is invalid.");
        }

        return prefix;
    }

    public void setServerConfig(Backend serverConfig)
    {
        // Replaces the backend settings for later requests and at once resets the basic-auth
        // credentials to match; a request that already built its URI still goes to the old server.
        this.serverConfig = serverConfig;
        // Needed because the credentials are scoped to the old host and port; without this call
        // the new server would receive no credentials or the old ones would linger.
        applyCredentials();
    }

    public BackendResultInAppNonce getInAppNonce(String auth)
    {
        // Gets a numeric purchase nonce from /api/google-inapp-nonce. Unlike login, a rejected
        // request without an "authenticated" key counts as unauthenticated here.
        BackendResultInAppNonce result = new BackendResultInAppNonce();
        
        if(TextUtils.isEmpty(auth))
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(buildUri("/api/google-inapp-nonce", params));

            if(response != null && response.containsKey("status"))
            {
                String status = (String) response.get("status");
                
                if(status.equals("OK") && response.containsKey("nonce"))
                {
                    try
                    {
                        // Success is set before parsing; if Long.valueOf fails the catch resets it
                        // to false but still marks the request authenticated, since the server did
                        // accept the token.
                        result.setSuccess(true);
                        result.setNonce(Long.valueOf((String) response.get("nonce")));
                        result.setAuthenticated(true);
                    }
                    catch(NumberFormatException ex)
                    {
                        result.setSuccess(false);
                        result.setAuthenticated(true);
                        result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.backend_unknown_error));
                    }
                }
                else
                {
                    result.setSuccess(false);

                    if(response.containsKey("authenticated")) {
                        result.setAuthenticated(Integer.parseInt((String) response.get("authenticated")) == 1);
                    }
                    else {
                        result.setAuthenticated(false);
                    }

                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.backend_unknown_error));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setAuthenticated(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultValues getUserMessages(String auth)
    {
        // Loads server messages from /api/getusermessages; a null auth fails locally, an empty
        // string is still sent.
        BackendResultValues result = new BackendResultValues();

        // Check input params

        if(auth == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(buildUri("/api/getusermessages", params));

            if(response != null && response.containsKey("status"))
            {
                String status = (String) response.get("status");

                if(status.equals("OK"))
                {
                    // success

                    ArrayList<UserMessage> messages = result.getValues();
                    result.setSuccess(true);

                    // Add all "title{n}" as "text{n}" pairs to the user messages list
                    int index = 0;
                    String titleField = "title" + index;
                    String textField = "text" + index;
                    boolean responseContainsTitle = response.containsKey(titleField);

                    while(responseContainsTitle)
                    {
                        messages.add(new UserMessage((String) response.get(titleField), (String) response.get(textField)));

                        index++;
                        titleField = "title" + index;
                        textField = "text" + index;

                        responseContainsTitle = response.containsKey(titleField);
                    }

                    // Set messages
                    result.setValues(messages);
                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.user_messages_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultUserInfo getUserInfo(String auth)
    {
        // Loads the account profile from /api/uinfo. Success needs OK plus seven keys; email,
        // newUserMsgCount and the pack values are optional and become null when absent. Flags pass
        // through parseBoolean, so any non-zero integer is true and non-numeric text is false.
        BackendResultUserInfo result = new BackendResultUserInfo();

        // Check input params

        if(auth == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(buildUri("/api/uinfo", params));

            if(response != null && response.containsKey("status"))
            {
                String status = (String) response.get("status");

                if(status.equals("OK") && response.containsKey("amountString")
                        && response.containsKey("refid")
                        && response.containsKey("verifiedNumber")
                        && response.containsKey("emailVerified")
                        && response.containsKey("numberVerified")
                        && response.containsKey("migratedTeleson")
                        && response.containsKey("canEditUser")) {
                    // success

                    result.setSuccess(true);
                    result.setAuthenticated(true);

                    User user = new User();
                    user.setEmail((String) response.get("email"));
                    user.setAmount((String) response.get("amountString"));
                    user.setRefId((String) response.get("refid"));
                    user.setEmailVerified(parseBoolean((String) response.get("emailVerified")));
                    user.setNumberVerified(parseBoolean((String) response.get("numberVerified")));
                    user.setMigratedTeleson(parseBoolean((String) response.get("migratedTeleson")));
                    user.setVerifiedNumber((String) response.get("verifiedNumber"));
                    // The new-message count from the reply is stored in the number note field.
                    user.setNumberNote((String) response.get("newUserMsgCount"));
                    user.setPackTel((String) response.get("packTel"));
                    user.setPackSms((String) response.get("packSMS"));
                    user.setPackUnits((String) response.get("packUnits"));
                    user.setCanEditUser(parseBoolean((String) response.get("canEditUser")));

                    // optional newsletter settings
                    if(response.containsKey("newsletter")) {
                        // Only "1" enables the newsletter; when the key is absent setNewsletter is
                        // not called.
                        user.setNewsletter(response.get("newsletter").equals("1"));
                    }

                    if(response.containsKey("newsletterBonus")) {
                        user.setNewsLetterBonus((String) response.get("newsletterBonus"));
                    }
                    else {
                        // A missing bonus is stored as an empty string rather than null.
                        user.setNewsLetterBonus("");
                    }

                    result.setUser(user);

                    // Add all "title{n}", "url{n}" and "menuparam{n}" fields to the account menu list

                    ArrayList<AccountMenuItem> menuItems = result.getAccountMenuItems();

                    // Account menu entries are read as title{n}, url{n} and menuparam{n} from
                    // index 0 onward; a missing url gives null and a missing menuparam an empty
                    // string.
                    int index = 0;
                    String titleField = "title" + index;
                    String urlField = "url" + index;
                    String paramField = "menuparam" + index;
                    boolean responseContainsTitle = response.containsKey(titleField);

                    while(responseContainsTitle)
                    {
                        if (response.get(titleField) != null) {
                            menuItems.add(new AccountMenuItem(
                                    (String) response.get(titleField),
                                    (String) response.get(urlField),
                                    (response.containsKey(paramField)) ? (String) response.get(paramField) : ""
                            ));

                            index++;
                            titleField = "title" + index;
                            urlField = "url" + index;
                            paramField = "menuparam" + index;

                            responseContainsTitle = response.containsKey(titleField);
                        }
                    }

                    result.setAccountMenuItems(menuItems);
                }
                else
                {
                    result.setSuccess(false);

                    // A rejected request counts as authenticated unless the server sends an
                    // "authenticated" value other than 1.
                    if(response.containsKey("authenticated")) {
                        result.setAuthenticated(Integer.parseInt((String) response.get("authenticated")) == 1);
                    }
                    else {
                        result.setAuthenticated(true);
                    }

                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.uinfo_failed));
                }
            }
            else
            {
                result.setSuccess(false);
                // Network failures leave authenticated true here, unlike login and the in-app
                // purchase calls, which mark them unauthenticated.
                result.setAuthenticated(true);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultNews getNews() {
        // Asks /api/news for news newer than the last read id, sending device details as well. Any
        // reply with at least one key=value line counts as unread news, with no status check; an
        // empty body or a failure means no news.
        BackendResultNews result = new BackendResultNews();

        // Only read here; this method does not store the returned newsid, so the stored id changes
        // only through other code.
        String lastReadNewsId = AppPrefs.getLastReadNewsId(appContext);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("newsid", lastReadNewsId));
        // addDeviceParams appends the build details after newsid; buildUri later prepends the
        // common parameters ahead of both.
        params = addDeviceParams(params);

        HashMap response = getSafely(buildUri("/api/news", params));

        if(response != null && response.size() > 0)
        {
            // there are news available
            result.setSuccess(true);
            // news and newsid may be null if the reply lacks those keys, while success and unread
            // are still true.
            result.setNews((String) response.get("news"));
            result.setNewsId((String) response.get("newsid"));
            result.setUnreadNews(true);
        }
        else
        {
            result.setSuccess(false);
        }

        return result;
    }

    public BackendResultItems getBills(String auth) {
        // Reads bill entries from /api/statement as bill{n}.name, .time, .min and .amount, from
        // index 0 up to the first missing name.
        BackendResultItems result = new BackendResultItems();

        // Check input params

        if(auth == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(buildUri("/api/statement", params));

            if(response != null && response.containsKey("status"))
            {
                String status = (String) response.get("status");

                if(status.equals("OK"))
                {
                    // success

                    ArrayList<BillEntry> billList = result.getItems();
                    result.setSuccess(true);

                    // Add all "bill{n}" as "time{n}", "min{n}", "amount{n}"
                    int index = 0;
                    String nameField =  "bill" + index + "." + "name";
                    String timeField =  "bill" + index + "." + "time";
                    String minField =   "bill" + index + "." + "min";
                    String amountField =   "bill" + index + "." + "amount";

                    boolean responseContainsName = response.containsKey(nameField);

                    while(responseContainsName)
                    {
                        billList.add(new BillEntry((String) response.get(nameField), (String) response.get(timeField), (String) response.get(minField), (String) response.get(amountField)));

                        index++;
                        nameField =  "bill" + index + "." + "name";
                        timeField =  "bill" + index + "." + "time";
                        minField =   "bill" + index + "." + "min";
                        amountField =   "bill" + index + "." + "amount";

                        responseContainsName = response.containsKey(nameField);

                    }

                    // The index after the loop equals the number of bills read; three entries give
                    // the message "Loaded 3 bills.", and none gives "Loaded 0 bills.".
                    result.setMessage("Loaded " + index + " bills.");
                    result.setItems(billList);
                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.register_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultEntries getStatement(String auth) {
        // Uses the same endpoint as getBills but reads pack{n} entries with name, time, valid,
        // minTotal and minLeft, from index 0 up to the first missing name.
        BackendResultEntries result = new BackendResultEntries();

        // Check input params

        if(auth == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(buildUri("/api/statement", params));

            if(response != null && response.containsKey("status"))
            {
                String status = (String) response.get("status");

                if(status.equals("OK"))
                {
                    // success

                    ArrayList<PackEntry> billList = result.getEntries();
                    result.setSuccess(true);

                    int index = 0;
                    String nameField =  "pack" + index + "." + "name";
                    String timeField =  "pack" + index + "." + "time";
                    String validField =   "pack" + index + "." + "valid";
                    String minTotalField =  "pack" + index + "." + "minTotal";
                    String minLeftField =   "pack" + index + "." + "minLeft";
                    boolean responseContainsName = response.containsKey(nameField);

                    while(responseContainsName)
                    {
                        // A pack without a valid value is left out, but the index below still
                        // advances so later packs are read; valid must be an integer string where
                        // 1 means true and any other number false.
                        if (response.get(validField) != null) {
                            billList.add(new PackEntry(
                                    (String) response.get(nameField),
                                    (String) response.get(timeField),
                                    Integer.parseInt((String) response.get(validField)) == 1,
                                    (String) response.get(minTotalField),
                                    (String) response.get(minLeftField)
                            ));
                        }

                            index++;
                            nameField = "pack" + index + "." + "name";
                            timeField = "pack" + index + "." + "time";
                            validField = "pack" + index + "." + "valid";
                            minTotalField = "pack" + index + "." + "minTotal";
                            minLeftField = "pack" + index + "." + "minLeft";

                            responseContainsName = response.containsKey(nameField);

                    }

                    result.setEntries(billList);
                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.register_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultRecommend getRecommendation(String auth)
    {
        // Fetches referral sharing texts from /api/recommend into the Recommend object the result
        // already holds; each text missing from the reply becomes a null field.
        BackendResultRecommend result = new BackendResultRecommend();

        if(auth == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(buildUri("/api/recommend", params));

            if(response != null && response.containsKey("status"))
            {
                if(((String) response.get("status")).equals("OK"))
                {
                    // success
                    Recommend recommend = result.getRecommend();
                    result.setSuccess(true);
                    recommend.setRefId((String) response.get("refid"));
                    recommend.setCodeText((String) response.get("codetext"));
                    recommend.setIntroText((String) response.get("introtext"));
                    recommend.setSmsText((String) response.get("smstext"));
                    recommend.setMailSubject((String) response.get("mailsubject"));
                    recommend.setMailBody((String) response.get("mailbody"));

                    result.setRecommend(recommend);
                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.register_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultReferral requestReferral(String auth, String code)
    {
        // Submits a referral code as "refid" with POST /api/referral. Both a rejection and an IO
        // failure keep authenticated true unless the server sends an "authenticated" value other
        // than 1.
        BackendResultReferral result = new BackendResultReferral();

        if(auth == null || code == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("refid", code));

            HashMap response = postForm("/api/referral", params);

            if(response != null && response.containsKey("status"))
            {
                if(((String) response.get("status")).equals("OK"))
                {
                    // success
                    result.setSuccess(true);
                    result.setAuthenticated(true);
                    result.setMessage(appContext.getString(R.string.referral_save_success));
                }
                else
                {
                    result.setSuccess(false);

                    if(response.containsKey("authenticated")) {
                        result.setAuthenticated(Integer.parseInt((String) response.get("authenticated")) == 1);
                    }
                    else {
                        result.setAuthenticated(true);
                    }

                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.referral_save_failed));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setAuthenticated(true);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }


    public BackendResultInAppPurchase verifyPurchase(String data, String signature)
    {
        // Sends purchase data and its signature to /api/google-inapp-purchase for checking on the
        // server. data must be non-empty, while signature is only checked for null.
        BackendResultInAppPurchase result = new BackendResultInAppPurchase();


        // Check input params

        if(signature == null || TextUtils.isEmpty(data))
        {
            result.setSuccess(false);
            result.setAuthenticated(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The auth token comes from stored preferences, not from the caller, so the purchase
            // is tied to the currently saved login.
            params.add(new BasicNameValuePair("auth", AppPrefs.getAuthToken(appContext)));
            params.add(new BasicNameValuePair("data", data));
            params.add(new BasicNameValuePair("signature", signature));

            HashMap response = postForm("/api/google-inapp-purchase", params);

            if(response != null && response.containsKey("status"))
            {
                String status = (String) response.get("status");

                if(status.equals("OK") && response.containsKey("purchases"))
                {
                    // success

                    result.setSuccess(true);
                    // The "purchases" string is decoded by parsePurchases, which returns null for
                    // an empty value, so a successful result can carry a null list.
                    result.setPurchases(parsePurchases((String) response.get("purchases")));
                    result.setAuthenticated(true);
                }
                else
                {
                    result.setSuccess(false);

                    if(response.containsKey("authenticated")) {
                        result.setAuthenticated(Integer.parseInt((String) response.get("authenticated")) == 1);
                    }
                    else {
                        result.setAuthenticated(false);
                    }

                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.backend_unknown_error));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setAuthenticated(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResultInappProducts getInAppProducts(String auth)
    {
        // Loads the product catalogue from /api/google-inapp-products; a failure without an
        // "authenticated" key counts as unauthenticated.
        BackendResultInappProducts result = new BackendResultInappProducts();

        // Check input params

        if(TextUtils.isEmpty(auth))
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(buildUri("/api/google-inapp-products", params));

            if(response != null && response.containsKey("status"))
            {
                String status = (String) response.get("status");

                if(status.equals("OK") && response.containsKey("products"))
                {
                    // success

                    result.setSuccess(true);
                    // "products" is a semicolon-separated list of id|value pairs;
                    // parseNameValuePairs returns null when it is empty.
                    result.setCatalogue(parseNameValuePairs((String) response.get("products")));
                    result.setAuthenticated(true);
                }
                else
                {
                    result.setSuccess(false);

                    if(response.containsKey("authenticated")) {
                        result.setAuthenticated(Integer.parseInt((String) response.get("authenticated")) == 1);
                    }
                    else {
                        result.setAuthenticated(false);
                    }

                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.backend_unknown_error));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setAuthenticated(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public String getPostRegistrationMessage(String auth)
    {
        // Returns the server's "text" from /api/post-registration-message on OK, an empty string
        // on any failure or missing text, and null only when auth is null.
        String message = null;

        if(auth != null)
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(
                buildUri("/api/post-registration-message", params)
            );

            if(response != null && response.size() != 0 && response.containsKey("status")
                    && ((String) response.get("status")).equals("OK") && response.containsKey("text"))
            {
                message = (String) response.get("text");
            }
            else
            {
                message = "";
            }
        }

        return message;
    }

    public BackendResultVerificationStatus getVerificationStatus(String auth)
    {
        // Reports whether email and number are verified, via /api/check-verification-status. Empty
        // auth sets only a message; authenticated is set only on success.
        BackendResultVerificationStatus result = new BackendResultVerificationStatus();

        if(TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = getSafely(buildUri("/api/check-verification-status", params));

            if(response != null && response.containsKey("status"))
            {
                if(((String) response.get("status")).equals("OK") && response.containsKey("emailVerified") && response.containsKey("numberVerified"))
                {
                    // success
                    result.setSuccess(true);
                    result.setEmailVerified(parseBoolean((String) response.get("emailVerified")));
                    result.setNumberVerified(parseBoolean((String) response.get("numberVerified")));
                    // Email and number are optional in the reply and stay null in the result when
                    // absent.
                    result.setEmail(response.containsKey("email") ? (String) response.get("email") : null);
                    result.setNumber(response.containsKey("number") ? (String) response.get("number") : null);
                    result.setAuthenticated(true);
                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.register_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResult setNewsletterStatus(String auth, boolean isSubscribed)
    {
        // Sends newsletter=1 or 0 as a GET; applyStatusMap then gives success with the server's
        // msg or an empty message.
        BackendResult result = new BackendResult();

        if(auth == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            if(isSubscribed) {
                params.add(new BasicNameValuePair("newsletter", "1"));
            }
            else {
                params.add(new BasicNameValuePair("newsletter", "0"));
            }

            HashMap response = getSafely(buildUri("/api/set-newsletter-status", params));

            applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResult updatePushToken(String auth, String pushToken)
    {
        // Registers a push token through GET /api/pushtoken; both values must be non-null, while
        // empty strings are still sent.
        BackendResult result = new BackendResult();

        if(auth == null || pushToken == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("pushtoken", pushToken));

            HashMap response = getSafely(buildUri("/api/pushtoken", params));

            applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResult setTelesonMigrationFlag(String auth)
    {
        // Posts the auth token to /api/set-teleson-migration-flag and maps the reply with
        // applyStatusMap; empty auth sets only a message, with no request.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));

            HashMap response = postForm("/api/set-teleson-migration-flag", params);

            result = applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResult verifyNumber(String auth, String number)
    {
        // Starts phone number verification with a signed POST: the server time, auth, the number,
        // and a signature over the number and that same timestamp.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(number) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String timestamp = getServerTime();

            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("number", number));
            params.add(new BasicNameValuePair("sig", Session.buildSignature(appContext, number, timestamp)));

            HashMap response = postForm("/api/verify-number", params);

            result = applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResultCallVerification verifyNumberCall(String auth, String number, String verificationMethod) {
        // Like verifyNumber but also sends the verification method as "mode"; an OK reply may
        // carry "num", which is kept as the call-through number only when present.
        BackendResultCallVerification result = new BackendResultCallVerification();

        if(TextUtils.isEmpty(number) || TextUtils.isEmpty(auth) || TextUtils.isEmpty(verificationMethod))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String timestamp = getServerTime();

            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("number", number));
            params.add(new BasicNameValuePair("mode", verificationMethod));
            params.add(new BasicNameValuePair("sig", Session.buildSignature(appContext, number, timestamp)));

            HashMap response = postForm("/api/verify-number-call", params);

            if(response != null && response.containsKey("status")) {
                if (((String) response.get("status")).equals("OK")) {
                    result.setSuccess(true);

                    if(response.containsKey("num"))
                    {
                        result.setCallthruNumber((String) response.get("num"));
                    }
                } else {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.register_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }

        return result;
    }

    public BackendResult checkNumberVerificationCode(String auth, String verificationCode)
    {
        // POSTs a verification code to /api/check-number-verification-code;
        // checkNumberCallVerificationCode below sends the same parameters to a different endpoint.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(verificationCode) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("verificationCode", verificationCode));

            HashMap response = postForm("/api/check-number-verification-code", params);

            result = applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResult checkNumberCallVerificationCode(String auth, String verificationCode) {
        // Same request shape as checkNumberVerificationCode, sent to
        // /api/check-number-call-verification-code and mapped through applyStatusMap.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(verificationCode) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("verificationCode", verificationCode));

            HashMap response = postForm("/api/check-number-call-verification-code", params);

            result = applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResult verifyEmail(String auth, String code)
    {
        // Sends the code under the parameter name "email" to /api/verify-email and maps the reply
        // with applyStatusMap.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(code) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("email", code));

            HashMap response = postForm("/api/verify-email", params);

            result = applyStatusMap(result, response);
        }

        return result;
    }


    // IM calls

    public ChatItemsResult getChatMessages(String auth)
    {
        // Without a stored user, received messages are saved with an empty refid.
        User user = AppPrefs.getUser(appContext);
        if (user  == null) {
            user  = new User();
            user.setRefId("");
        }
        ChatItemsResult result = new ChatItemsResult();
        // One pending outgoing message is flushed before the auth check; with null auth
        // sendPendingMessage sends nothing and its result is discarded here.
        sendPendingMessage(auth);
        if(auth == null)
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            // The database supplies the last stored message id, sent as "msgid" so the query is
            // relative to what was saved before.
            CheapCallsDatabase ccDB = new CheapCallsDatabase(appContext);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("msgid", ccDB.getLastMessageId()));

            HashMap response = getSafely(buildUri("/api/getmessages", params));

            if(response != null && response.containsKey("status"))
            {
                String status = (String) response.get("status");

                // Both OK and PART count as success, and the numbered items are read the same way
                // for either.
                if(status.equals("OK") || status.equals("PART"))
                {
                    // success
                    ArrayList<ChatMessage> items = result.getItems();
                    result.setSuccess(true);

                    // Add all "msgid{n}" entries with their fields to the items list
                    int index = 0;
                    String textField = "text" + index;
                    String titleField = "title" + index;
                    String idField = "msgid" + index;
                    String statusField = "status" + index;
                    String senderField = "sender" + index;
                    String timeField = "time" + index;
                    String newField = "new" + index;

                    boolean responseContainsId = response.containsKey(idField);

                    // Each item is read as msgid{n} with its status, sender, title, text, time and
                    // new fields, from 0 up to the first missing msgid.
                    while(responseContainsId)
                    {
                        ChatMessage chatMsg = new ChatMessage(
                                (String) response.get(statusField),
                                (String) response.get(idField),
                                (String) response.get(senderField),
                                (String) response.get(titleField),
                                (String) response.get(textField),
                                (String) response.get(timeField),
                                Boolean.valueOf(parseBoolean((String) response.get(newField))),
                                "int");
                        chatMsg.setAppContext(appContext);
                        chatMsg.setType("IN");
                        // The status read from the reply is passed to the constructor but then
                        // replaced with RECEIVED, and the type is fixed to IN.
                        chatMsg.setStatus("RECEIVED");

                        items.add(chatMsg);

                        index++;
                        statusField = "status" + index;
                        senderField = "sender" + index;
                        textField = "text" + index;
                        titleField = "title" + index;
                        idField = "msgid" + index;
                        timeField = "time" + index;
                        newField = "new" + index;

                        // The next index is probed before the current message is stamped and
                        // saved; chatMsg still refers to the current item, so the order of these
                        // lines does not change what is stored.
                        responseContainsId = response.containsKey(idField);
                        chatMsg.setUser(user.getRefId());
                        chatMsg.saveToDb();
                    }

                    // Set items
                    result.setItems(items);

                }
                else
                {
                    result.setSuccess(false);
                    result.setMessage(response.containsKey("msg") ? (String) response.get("msg") : appContext.getString(R.string.chat_messages_bad_request));
                }
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_io_error));
            }
        }
        return result;
    }

    public ConversationInfo getTextCosts(String auth, String recipient) throws URISyntaxException
    {
        // Queries SMS and internal-message prices for a recipient. The time is sent but, unlike
        // the signed calls, no signature goes with it.
        ConversationInfo result = new ConversationInfo();

        if(TextUtils.isEmpty(recipient) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String timestamp = getServerTime();

            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("num", recipient));

            HashMap response = getSafely(buildUri("/api/query-text-costs", params));

            if(response != null)
            {
                // equalsIgnoreCase on the literal also copes with a missing status, where calling
                // equals on the null value would throw; on any other status the result stays as
                // constructed.
                if("OK".equalsIgnoreCase((String) response.get("status")))
                {
                    // success
                    // Only an "internal" value of exactly "1" marks the partner internal.
                    result.setInternal("1".equals(response.get("internal")));
                    result.setPriceSms((String) response.get("priceStringSMS"));
                    result.setPriceSmsX2((String) response.get("priceStringSMSx2"));
                    result.setPriceSmsX3((String) response.get("priceStringSMSx3"));
                    result.setPriceInt((String) response.get("priceStringInt"));
                }
            }
        }

        return result;
    }


    public BackendResult sendPendingMessage(String auth)
    {
        // Sends at most one pending outgoing chat message, the first row from
        // getPendingChatMessages. The row is marked SENDING before the request, then SEND with the
        // server's msgid on OK, or SENDERR on any other status. With no pending row the result is
        // a success without a request.
        BackendResult result = new BackendResult();
        CheapCallsDatabase ccDB = new CheapCallsDatabase(appContext);
        Cursor cursor = ccDB.getPendingChatMessages();
        if(cursor.moveToFirst())
        {
            // Text, sender and auth must all be non-empty; otherwise nothing is sent and the row's
            // status stays as it was.
            if(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("text")))
                && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("sender")))
                && !TextUtils.isEmpty(auth)) {

                // Marking the row before the network call means a later call to
                // getPendingChatMessages will not pick it up again while it is being sent.
                ccDB.changeChatMessageStatus(cursor.getString(cursor.getColumnIndex("_id")), "SENDING");

                // Build parameters

                List<NameValuePair> params = new ArrayList<>();
                String timestamp = getServerTime();

                params.add(new BasicNameValuePair("time", timestamp));
                params.add(new BasicNameValuePair("auth", auth));
                params.add(new BasicNameValuePair("concat", "1"));
                // The row's sender column is sent as the recipient number "num", with its stored
                // format as "msgtype".
                params.add(new BasicNameValuePair("num", cursor.getString(cursor.getColumnIndex("sender"))));
                params.add(new BasicNameValuePair("text", cursor.getString(cursor.getColumnIndex("text"))));
                params.add(new BasicNameValuePair("msgtype", cursor.getString(cursor.getColumnIndex("format"))));

                // Backend call
                HashMap response = postForm("/api/sendmessage", params);
                if(response != null) {
                    if ("OK".equalsIgnoreCase((String) response.get("status"))) {

                        // On success the stored timestamp and the server's msgid are written back
                        // through setChatMessageId; a "msg" in the reply is kept in the contact
                        // name field.
                        ccDB.changeChatMessageStatus(cursor.getString(cursor.getColumnIndex("_id")), "SEND");
                        ChatMessage chatMessage = new ChatMessage(appContext, cursor.getLong(cursor.getColumnIndex("_id")));

                        chatMessage.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        chatMessage.setMsgId((String) response.get("msgid"));
                        chatMessage.setTime(cursor.getString(cursor.getColumnIndex("timestamp")));
                        if (response.get("msg") != null) {
                            chatMessage.setContactName((String) response.get("msg"));
                            Log.d("CHEAP_CALLS", "ChatMessageSended: message sent but msg = " + chatMessage.getContactName());
                        }

                        ccDB.setChatMessageId(chatMessage);
                    }
                    else
                    {
                        // Mark the message as failed
                        ChatMessage chatMessage = new ChatMessage(appContext, cursor.getLong(cursor.getColumnIndex("_id")));
                        chatMessage.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                        // A failed send is recorded by saving the message with status SENDERR; the
                        // server's msg, if any, is stored in the contact name field.
                        chatMessage.setStatus("SENDERR");
                        if(response.get("msg")!=null) {
                            chatMessage.setContactName((String) response.get("msg"));
                        }
                        chatMessage.saveToDb();
                    }
                }

                // The returned result reflects the send reply through applyStatusMap, independent
                // of the status changes made above.
                result = applyStatusMap(result, response);
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(appContext.getString(R.string.backend_unknown_error) +  " Sometnig is empty!");
            }
        }
        else {
            result = new BackendResult();
            result.setSuccess(true);
        }
        // The cursor is closed on both branches, whether or not a row was found.
        cursor.close();

        return result;
    }

    public BackendResult ackMessages(String auth, String msgid)
    {
        // Acknowledges a single message id, sent as msgid0, with POST /api/ackmessages; the result
        // comes from applyStatusMap.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(msgid) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String timestamp = getServerTime();

            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("msgid0", msgid));


            HashMap response = postForm("/api/ackmessages", params);
            if(response != null) {
                if ("OK".equalsIgnoreCase((String) response.get("status"))) {
                }
            }


            result = applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResult deleteMessage(String auth, String msgid,String phoneNum)
    {
        // Deletes one message for a number via /api/deletemessage; only msgid and auth are
        // checked, phoneNum is sent as given.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(msgid) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String timestamp = getServerTime();

            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("msgid", msgid));
            params.add(new BasicNameValuePair("num", phoneNum));


            HashMap response = postForm("/api/deletemessage", params);
            if(response != null) {
                if ("OK".equalsIgnoreCase((String) response.get("status"))) {
                }
            }


            result = applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResult deleteMessages(String auth, String msgid,String phoneNum)
    {
        // Sends the same parameters as deleteMessage to the plural endpoint /api/deletemessages.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(msgid) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String timestamp = getServerTime();

            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("msgid", msgid));
            params.add(new BasicNameValuePair("num", phoneNum));


            HashMap response = postForm("/api/deletemessages", params);
            if(response != null) {
                if ("OK".equalsIgnoreCase((String) response.get("status"))) {
                }
            }


            result = applyStatusMap(result, response);
        }

        return result;
    }

    public BackendResult topUpCard(String auth, String pin)
    {
        // Redeems a top-up code, sent as "topupcode" together with the server time, and maps the
        // reply with applyStatusMap.
        BackendResult result = new BackendResult();

        if(TextUtils.isEmpty(pin) || TextUtils.isEmpty(auth))
        {
            result.setMessage(appContext.getString(R.string.backend_unknown_error));
        }
        else
        {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String timestamp = getServerTime();

            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("topupcode", pin));


            HashMap response = postForm("/api/topupcard", params);
            if(response != null) {
                if ("OK".equalsIgnoreCase((String) response.get("status"))) {
                }
            }


            result = applyStatusMap(result, response);
        }


        return result;
    }

    public BackendResult answerPoll(String auth, String key, String option)
    {
        // Sends the chosen option for a poll key as a GET to /api/answerpoll; only key and option
        // are checked for emptiness, auth is sent as given.
        BackendResult result = new BackendResult();
        new CheapCallsDatabase(appContext);

        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(option))
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_unknown_error) + " Something is empty!");
        }
        else
        {
            // Build parameters

            List<NameValuePair> params = new ArrayList<>();
            String timestamp = getServerTime();

            params.add(new BasicNameValuePair("time", timestamp));
            params.add(new BasicNameValuePair("auth", auth));
            params.add(new BasicNameValuePair("key", key));
            params.add(new BasicNameValuePair("option", option));

            HashMap response = getSafely(buildUri("/api/answerpoll", params));

            result = applyStatusMap(result, response);
        }

        return result;
    }




    //--------------------------------------------------------------
    // Data & Parameter Strategies
    //--------------------------------------------------------------

    private BackendResult applyStatusMap(BackendResult result, HashMap statusMap)
    {
        // Common mapping for simple replies: OK gives success with the server's msg or an empty
        // message; any other status gives failure with msg or the unknown-error text; no reply or
        // no status gives the IO error text. It changes and returns the same object.
        if(statusMap != null && statusMap.containsKey("status"))
        {
            String status = (String) statusMap.get("status");

            if(status.equals("OK"))
            {
                result.setSuccess(true);
                result.setMessage(statusMap.containsKey("msg") ? (String) statusMap.get("msg") : "");
            }
            else
            {
                result.setSuccess(false);
                result.setMessage(statusMap.containsKey("msg") ? (String) statusMap.get("msg") : appContext.getString(R.string.backend_unknown_error));
            }
        }
        else
        {
            result.setSuccess(false);
            result.setMessage(appContext.getString(R.string.backend_io_error));
        }

        return result;
    }

    private HashMap postForm(String path, List<NameValuePair> params)
    {
        // A tracker session is started before every POST; executeGet does the same for GET
        // requests.
        AnalyticsTracker.startSession(appContext);

        try
        {
            // Build URI

            URI uri = new URI(serverConfig.getScheme(), null, serverConfig.getHost(), serverConfig.getPort(), path, null, null);

            // Execute client

            params = addCommonParams(params);

            // Each request goes out without cookies kept from earlier replies, since the shared
            // client's store is emptied first.
            clearCookies();

            HttpPost postRequest = new HttpPost(uri);
            // The form is encoded as UTF-8, so non-ASCII text such as chat messages is sent
            // intact.
            postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse clientResponse = httpClient.execute(postRequest);
            int responseCode = clientResponse.getStatusLine().getStatusCode();

            // Any code other than 200 gives null to the caller, the same as a network failure.
            if(responseCode == 200)
            {
                return parseResponse(clientResponse.getEntity().getContent());
            }
            else
            {
                Log.e("CHEAP_CALLS", "Post Request failed. URI: " + uri + " Code: " + responseCode);
                // The body is read to its end, so the connection goes back to the pool.
                EntityUtils.consume(clientResponse.getEntity());
            }
        }
        catch(Exception ex)
        {
            // Every exception, including URI syntax and encoding errors, is logged and turned into
            // null.
            Log.e("CHEAP_CALLS", "Communication failure. ");
            ex.printStackTrace();
        }

        // Unknown or IO error

        return null;
    }


    private HashMap executeGet(URI uri) throws IOException
    {
        // GETs the URI and returns the parsed reply for HTTP 200, or null for another code or a
        // null URI. Network exceptions are logged and rethrown so callers such as buildCallResult
        // can tell a read timeout apart from other failures.
        HashMap returnValue = null;

        AnalyticsTracker.startSession(appContext);

        if(uri != null)
        {
            clearCookies();

            HttpGet clientRequest = new HttpGet(uri);

            try {
                HttpResponse clientResponse = httpClient.execute(clientRequest);
                int responseCode = clientResponse.getStatusLine().getStatusCode();

                if (responseCode == 200) {
                    // parseResponse reads the whole body and closes its stream, which returns the
                    // connection to the pool.
                    returnValue = parseResponse(clientResponse.getEntity().getContent());
                } else {
                    // the query holds the auth token, so only the path is logged
                    Log.e("CHEAP_CALLS", "Request failed. URI: " + uri.getPath() + " Code: " + responseCode);
                    // The body of a failed reply is consumed so the pooled connection can be
                    // reused.
                    EntityUtils.consume(clientResponse.getEntity());
                }
            }
            catch(ClientProtocolException e)
            {
                Log.e("CHEAP_CALLS", "Protocol failure");
                e.printStackTrace();
                throw e;
            }
            catch(SocketTimeoutException e) {
                Log.e("CHEAP_CALLS", "Socket exception. Error: " + e.getMessage());
                throw e;
            }
            catch(ConnectTimeoutException ex)
            {
                Log.e("CHEAP_CALLS", "Connection timeout exception: " + ex.getMessage());
                ex.printStackTrace();
                throw ex;
            }
            catch(IOException e)
            {
                Log.e("CHEAP_CALLS", "IO exception: " + e.getMessage());
                e.printStackTrace();
                throw e;
            }

            return returnValue;
        }
        else
        {
            return null;
        }
    }




    private HashMap getSafely(URI uri)
    {
        // runs a GET request and returns null instead of throwing on errors

        HashMap result = null;

        try {
            // Callers cannot tell a timeout from a non-200 reply; buildCallResult calls executeGet
            // directly where it needs that difference.
            result = executeGet(uri);
        }
        catch(SocketTimeoutException ex) {
            // ok
        }
        catch (ConnectTimeoutException ex) {
            // ok
        }
        catch(ClientProtocolException e) {
            // ok
        }
        catch (IOException e) { }

        return result;
    }


    private void loadServerConfig(Context context)
    {
        // Reads the stored backend settings from preferences; it runs once in the constructor,
        // before the HTTP client exists.
        this.serverConfig = AppPrefs.getBackend(context);
    }


    private void initHttpClient()
    {
        // Creates the shared client: a 10-second connect timeout and a 60-second socket read
        // timeout, both in milliseconds, and a thread-safe pooled connection manager with plain
        // HTTP on port 80 and HTTPS on port 443.
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 60000);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        final ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        this.httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);

        // Credentials are applied last, after httpClient is assigned, because applyCredentials
        // reads that field and its else branch uses it without a null check.
        applyCredentials();
    }

    private void applyCredentials()
    {
        // Sets basic-auth credentials scoped to the backend host and port only when both user name
        // and password are non-empty; otherwise all stored credentials are cleared, so an empty
        // password turns basic auth off.
        if(this.httpClient != null && this.serverConfig != null && !(serverConfig.getBasicPassword() == null || serverConfig.getBasicPassword().equals("") || serverConfig.getBasicUsername() == null || serverConfig.getBasicUsername().equals("")))
        {
            this.httpClient.getCredentialsProvider().setCredentials(
                    new AuthScope(serverConfig.getHost(), serverConfig.getPort()),
                    new UsernamePasswordCredentials(serverConfig.getBasicUsername(), serverConfig.getBasicPassword()));
        }
        else
        {
            this.httpClient.getCredentialsProvider().clear();
        }
    }




    private void clearCookies()
    {
        // Both the client and its cookie store are checked for null before clearing.
        if(this.httpClient != null && this.httpClient.getCookieStore() != null) {
            this.httpClient.getCookieStore().clear();
        }
    }

   
    private List<NameValuePair> addCommonParams(List<NameValuePair> params)
    {
        // A null list is replaced by a new one, so callers always get a list back.
        if(params == null) {
            params = new ArrayList<NameValuePair>();
        }

        // Each value is inserted at index 0, so the set ends up in reverse order ahead of the
        // caller's parameters: ["auth"] becomes [av, lang, country, pf, di, pv, auth]. The list is
        // changed in place, so calling this twice on one list would add the whole set twice.
        params.add(0, new BasicNameValuePair("pv", CallUtils.getProtocolVersion(appContext)));
        params.add(0, new BasicNameValuePair("di", Session.getDeviceTag(appContext)));
        params.add(0, new BasicNameValuePair("pf", "android"));
        params.add(0, new BasicNameValuePair("country", CallUtils.getCountry(appContext)));

        // lang is the device's default language code from Locale, such as "en" or "de".
        params.add(0, new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
        // av is the app's version code as a decimal string.
        params.add(0, new BasicNameValuePair("av", Integer.toString(PackageUtils.getVersionCode(appContext))));

        return params;
    }

    private List<NameValuePair> addDeviceParams(List<NameValuePair> params)
    {
        if(params == null) {
            params = new ArrayList<NameValuePair>();
        }

        try {
            // Build details are appended at the end of the list; model and product are joined with
            // " - ", for example "X1 - x1prod".
            params.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
            params.add(new BasicNameValuePair("machine", Build.DEVICE));
            params.add(new BasicNameValuePair("model", Build.MODEL + " - " + Build.PRODUCT));
            params.add(new BasicNameValuePair("sysName", Build.VERSION.RELEASE));
            params.add(new BasicNameValuePair("sysVers", Integer.toString(Build.VERSION.SDK_INT)));
        }
        catch(Exception ex) {
            // ok
        }

        return params;
    }

    private URI buildUri(String path, List<NameValuePair> params)
    {
        // Builds a GET URI with the common parameters prepended and the query URL-encoded as
        // UTF-8. It returns null when the URI cannot be built, which executeGet treats as no
        // reply.
        URI uri = null;

        try {
            String queryString = "";

            if(params != null)
            {
                // Like postForm, this prepends the common parameters to the caller's list in
                // place.
                queryString = URLEncodedUtils.format(addCommonParams(params), "UTF-8");
            }

            uri = URIUtils.createURI(
                    this.serverConfig.getScheme(),
                    this.serverConfig.getHost(),
                    this.serverConfig.getPort(),
                    path, queryString, null
            );
        } catch (URISyntaxException e) {
            Log.e("CHEAP_CALLS", "Creation of request URI failed");
            e.printStackTrace();
        }

        return uri;
    }


    private HashMap parseResponse(InputStream stream) {
        // Turns the body into a map of strings. A read failure leaves lines null and yields an
        // empty map rather than null, so callers see a present but empty reply.
        HashMap values = new HashMap();
        ArrayList lines = null;

        try {
            lines = readLines(stream);
        } catch (IOException e) {
            Log.e("CHEAP_CALLS", "Converting input stream failed");
            e.printStackTrace();
        }

        if (lines != null) {

            String[] keyval;

            // parse lines as key-value pairs. split on the first
            // "=" found within each line.

            for (int i = 0; i < lines.size(); i++) {
                // Splitting at the first "=" only keeps later ones in the value: "msg=a=b" gives
                // key msg with value "a=b", and "key=" gives an empty value.
                keyval = ((String) lines.get(i)).split("=", 2);

                // Lines without "=" are ignored, and a later duplicate key replaces an earlier
                // one.
                if (keyval.length == 2) {

                    // this line seems to be a key=value pair

                    values.put(keyval[0], keyval[1]);
                }
            }
        }

        return values;
    }


    private ArrayList readLines(InputStream stream) throws IOException
    {
        // Reads the body as UTF-8 lines; a null stream gives null instead of an empty list.
        ArrayList lines = null;

        if(stream == null)
        {
            return null;
        }
        else
        {
            lines = new ArrayList<String>();
        }

        BufferedReader reader = null;


        try
        {
            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            String line;

            while((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        finally
        {
            // The stream is closed in finally even when reading fails; the IOException then
            // reaches parseResponse, which logs it.
            stream.close();
        }

        return lines;
    }


    private InAppProducts parseNameValuePairs(String pairs)
    {
        // Parses a string like "a|b;c|d" into two products, all typed UNMANAGED. A null or empty
        // string gives null, not an empty catalogue.
        InAppProducts result = null;

        if(!TextUtils.isEmpty(pairs))
        {
            result = new InAppProducts();

            String[] pairsArray = pairs.split(";");

            for(int i = 0; i < pairsArray.length; i++)
            {
                // The bar is escaped because split takes a regular expression, where a bare "|"
                // would split between every character.
                String[] keyVal = pairsArray[i].split("\\|");

                // Parts that do not split into exactly two fields are skipped without notice.
                if(keyVal.length == 2)
                {
                    result.addProduct(new InAppProduct(keyVal[0], PurchaseType.UNMANAGED, keyVal[1]));
                }
            }
        }

        return result;
    }

    private List<InAppPurchase> parsePurchases(String values)
    {
        // Parses semicolon-separated rows of four "|"-separated fields: two strings, then the
        // names of a PurchaseState and a ProcessedState value. A null or empty input gives null.
        List<InAppPurchase> result = null;

        if(!TextUtils.isEmpty(values))
        {
            result = new ArrayList<InAppPurchase>();

            String[] valuesArray = values.split(";");

            for(int i = 0; i < valuesArray.length; i++)
            {
                String[] row = valuesArray[i].split("\\|");

                // Rows with another field count are skipped; valueOf throws
                // IllegalArgumentException for a state name that is not defined, which leaves this
                // method.
                if(row.length == 4)
                {
                    InAppPurchase purchase = new InAppPurchase(true, row[0], row[1], PurchaseState.valueOf(row[2]), ProcessedState.valueOf(row[3]));

                    // Purchases that fail isValid are dropped, so the list can be empty even when
                    // rows were present.
                    if (purchase.isValid()) {
                        result.add(purchase);
                    }
                }
            }
        }

        return result;
    }

    private boolean parseBoolean(String value)
    {
        try {
            return Integer.valueOf(value).intValue() != 0;
        }
        catch(NumberFormatException ex) {
            return false;
        }
    }

}
