/*
 * Static wrappers over one shared AsyncHttpClient for the site's web service. Article, search and
 * related-content lookups use GET, while user verification and logout use POST with the stored
 * auth token. Results go straight to the caller's JsonHttpResponseHandler. The exception is
 * logout: a TextHttpResponseHandler catches its plain-text reply and clears the stored login
 * before passing the result on.
 */
package com.callavia.android.services;

import com.callavia.android.db.Prefs;
import com.callavia.android.models.Article;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/** The site's content and user calls; answers reach the handler on the main thread. */
public class APIService {
    private static final String BASE_URL = "https://news-site.example/tncms/webservice/v1";
    /**
     * One static client serves every call in this class.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void getArticle(String id, JsonHttpResponseHandler handler) {
        // RequestParams encodes the id and sends it as a query parameter.
        client.get(BASE_URL + "/content/asset", new RequestParams("id", id), handler);
    }

    public static void search(String query, JsonHttpResponseHandler handler) {
        client.get(BASE_URL + "/content/search", new RequestParams("q", query), handler);
    }

    public static void getRelatedContent(Article article, JsonHttpResponseHandler handler) {
        // Only the article's id is sent, and a null article throws here.
        client.get(BASE_URL + "/content/related", new RequestParams("id", article.id), handler);
    }

    /** Whether the server still knows the signed-in reader's token. */
    public static void verifyUser(JsonHttpResponseHandler handler) {
        // The token is read at call time, so it reflects the latest login.
        client.post(BASE_URL + "/user/get", new RequestParams("authtoken", Prefs.getAuthToken()), handler);
    }

    /** Ends the session on the server, then forgets the login here; the server answers in plain text. */
    public static void logout(JsonHttpResponseHandler handler) {
        client.post(BASE_URL + "/user/logout", new RequestParams("authtoken", Prefs.getAuthToken()), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The local login is cleared only after the server succeeds, so on failure the
                // stored token stays.
                Prefs.logout();
                // The JSON handler receives the raw text through its String onSuccess overload,
                // because the reply is not JSON.
                handler.onSuccess(statusCode, headers, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
