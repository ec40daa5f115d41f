/*
 * Talks to the game's HTTP server through one Volley request queue, held by a single process-wide
 * instance. Login or a token refresh stores an access token and its expiry, and
 * refreshTokenIfNeeded then loads the player. Most later calls go through authorized, which wraps
 * them in AuthorizedRequest and turns Volley failures into ErrorListener calls with an auth flag
 * and a localized message. Responses are parsed by ResponseParser, and the player, challenges,
 * accumulated contest pages and rankings are kept in fields that screens read back until logout
 * clears them. Every call is asynchronous: it returns the queued request, and its result arrives
 * on the listener passed in.
 */
package cat.bcn.bicingjoc.network;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.LruCache;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.google.firebase.messaging.FirebaseMessaging;

import cat.bcn.bicingjoc.R;
import cat.bcn.bicingjoc.model.Challenge;
import cat.bcn.bicingjoc.model.Contest;
import cat.bcn.bicingjoc.model.PagedList;
import cat.bcn.bicingjoc.model.PendingRedemptions;
import cat.bcn.bicingjoc.model.Ranking;
import cat.bcn.bicingjoc.model.ShopTag;
import cat.bcn.bicingjoc.model.StationInfo;
import cat.bcn.bicingjoc.model.TopicSubscriber;
import cat.bcn.bicingjoc.model.Trip;
import cat.bcn.bicingjoc.model.UserSession;
import cat.bcn.bicingjoc.ui.PendingRedemptionsActivity;
import cat.bcn.bicingjoc.utils.KeychainStore;
import cat.bcn.bicingjoc.utils.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the game's server: session tokens, the player and every call the screens make,
 * with the lists they share kept in memory.
 */
public class BicingApi {

    /**
     * isAuthError is true only when the server answered 401 or 403. The message is already
     * localized, so screens can show it as is.
     */
    public interface ErrorListener {
        void onError(boolean isAuthError, String message, VolleyError error);
    }

    /**
     * Receives the response's refresh_token, or null when the response has none. The access token
     * is already stored when this runs, so the listener can start authorized calls straight away.
     */
    public interface LoginSuccessListener {
        void onResponse(String refreshToken);
    }

    public interface LoginErrorListener {
        void onResult(String message, VolleyError error);
    }

    /**
     * The refresh token given here is the one the caller should keep: the token returned by
     * /auth/refresh when present, otherwise the one passed in.
     */
    public interface ProfileListener {
        void onResult(UserSession session, String refreshToken);
    }

    public interface PlayerListener {
        void onPlayer(UserSession player);
    }

    public interface ChallengesListener {
        void onChallenges(List<Challenge> challenges);
    }

    public interface ContestsListener {
        void onContests(PagedList<Contest> contests);
    }

    /**
     * Receives the points this redeem earned, or 0 when the response has no "points" field. Those
     * points have already been added to the cached player.
     */
    public interface RedeemListener {
        void onRedeemed(int points);
    }

    public interface LastDockListener {
        void onLastDock(Trip trip);
    }

    public interface RankingsListener {
        void onRankings(List<Ranking> rankings);
    }

    public interface ShopListener {
        void onShopItems(List<StationInfo> items);
    }

    public interface ShopTagsListener {
        void onShopTags(List<ShopTag> tags);
    }

    public interface FcmTokenListener {
        void onFcmSent();
    }

    // The response listeners bound to these (ShopTransactionListener, StationsListener, PurchasedItemsListener,
    // TimedResponseListener, RedemptionsListener) hand the parsed result on to their screen themselves.

    public interface BuyItemListener {
    }

    public interface PurchasesListener {
    }

    public interface PointsBreakdownListener {
    }

    public interface StatsListener {
    }

    public interface SyncListener {
    }

    public interface PendingRedemptionsListener {
    }

    /**
     * Created lazily by getInstance and never replaced, so the queue, the image cache and the
     * session state live for the whole process.
     */
    private static BicingApi instance;

    private final Context context;
    private final String baseUrl;
    private final RequestQueue queue;
    private final ImageLoader imageLoader;

    /**
     * Null until a login or refresh succeeds, and null again after logout. Together with
     * accessTokenExpiry it decides whether refreshTokenIfNeeded can skip the refresh call.
     * fetchStats reads it when Volley builds that request's headers.
     */
    String accessToken;
    /**
     * Wall-clock time in epoch milliseconds after which the stored token is treated as expired.
     */
    private long accessTokenExpiry;
    private UserSession player;
    /**
     * The session step currently in flight (login, refresh or player load), kept so that
     * cancelPendingRequest and logout can stop it. The player load clears it when it succeeds.
     */
    private Request<?> pendingRequest;

    /**
     * Each cache is null until its first successful fetch and again after clearCache. Getters hand
     * out the same object that later responses replace or append to.
     */
    private List<Challenge> cachedChallenges;
    private PagedList<Contest> cachedContests;
    private List<Ranking> cachedRankings;

    private BicingApi(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the activity
        // that first asked for it.
        this.context = context.getApplicationContext();
        this.baseUrl = this.context.getString(R.string.api_base_url);
        this.queue = Volley.newRequestQueue(this.context);
        // LruCache's default size counts entries, so at most 40 bitmaps stay in memory and the
        // least recently used one is evicted first.
        final LruCache<String, Bitmap> bitmaps = new LruCache<>(40);
        this.imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads cannot each build a queue. Only the context from the first
     * call is used; the contexts passed in later calls are ignored.
     */
    public static synchronized BicingApi getInstance(Context context) {
        if (instance == null) {
            instance = new BicingApi(context);
        }
        return instance;
    }

    /**
     * Returns a new map on each call, so a caller can add Authorization without affecting other
     * requests. Accept-Language comes from LanguageManager's current language code.
     */
    static Map<String, String> defaultHeaders(BicingApi service) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Accept-Language", LanguageManager.getInstance().getLanguageCode());
        return headers;
    }

    /**
     * Volley's add returns the same request object, so callers can keep it and cancel it later.
     */
    public <T> Request<T> addToQueue(Request<T> request) {
        return queue.add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public UserSession getPlayer() {
        return player;
    }

    public List<Challenge> getCachedChallenges() {
        return cachedChallenges;
    }

    public PagedList<Contest> getCachedContests() {
        return cachedContests;
    }

    public List<Ranking> getCachedRankings() {
        return cachedRankings;
    }

    /**
     * After this, the cached getters return null until the screens fetch again.
     */
    public void clearCache() {
        cachedChallenges = null;
        cachedContests = null;
        cachedRankings = null;
    }

    /**
     * The field is nulled after cancelling, so a second call does nothing.
     */
    public void cancelPendingRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    /**
     * Paths must start with a slash; for example, "/challenges" becomes baseUrl +
     * "/api/v1/challenges".
     */
    private String url(String path) {
        return baseUrl + "/api/v1" + path;
    }

    /**
     * networkResponse is null when no HTTP answer arrived (timeout or no connection), and such
     * errors are reported as server errors, not auth errors. With a null listener the error is
     * silently dropped, as the FCM token and pending-redemptions calls do.
     */
    private Response.ErrorListener errorAdapter(final Context context, final ErrorListener errorListener) {
        return error -> {
            NetworkResponse response = error.networkResponse;
            boolean isAuthError = response != null && (response.statusCode == 401 || response.statusCode == 403);
            if (errorListener != null) {
                errorListener.onError(isAuthError, LanguageManager.getInstance().getString(context,
                        isAuthError ? "login_errror_authenticate" : "error_servererror"), error);
            }
        };
    }

    /**
     * The request is queued at once and the same instance is cast back, which requires
     * AuthorizedRequest to be a JsonObjectRequest.
     */
    private JsonObjectRequest authorized(Context context, int method, String path, JSONObject body,
                                         Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        return (JsonObjectRequest) addToQueue(new AuthorizedRequest(this, method, url(path), body, listener,
                errorAdapter(context, errorListener)));
    }

    /**
     * Arguments alternate key and value and must come in even numbers. For example, json("alias",
     * "x") gives {"alias":"x"}, and a value of true is stored as a JSON boolean.
     */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // keys are never null
        }
        return json;
    }

    /** The points a redeem earned, added to the player's. */
    private int points(JSONObject response) {
        int points = response.optInt("points", 0);
        if (player != null) {
            player.setPoints(player.getPoints() + points);
        }
        return points;
    }

    // ============================================================================================
    // Session
    // ============================================================================================

    public Request<JSONObject> login(Context context, String username, String password,
                                     LoginSuccessListener successListener, LoginErrorListener errorListener) {
        // Uses a plain JsonObjectRequest because there is no access token yet. The token is stored
        // before the listener runs. Failures go to the network package's LoginErrorListener class,
        // which is written with its full name because the nested interface has the same simple
        // name.
        Request<JSONObject> request = addToQueue(new JsonObjectRequest(Request.Method.POST, url("/auth/login"),
                json("username", username, "password", password),
                response -> {
                    setAccessToken(response);
                    successListener.onResponse(response.optString("refresh_token", null));
                },
                new cat.bcn.bicingjoc.network.LoginErrorListener(context, errorListener)));
        // Recorded so that logout or cancelPendingRequest can abort the login.
        pendingRequest = request;
        return request;
    }

    private void setAccessToken(JSONObject response) {
        // expires_in is in seconds: 3600 received at time t gives an expiry of t + 3,600,000 ms. A
        // missing expires_in sets the expiry to now, so the next refreshTokenIfNeeded refreshes
        // again.
        accessToken = response.optString("access_token", null);
        accessTokenExpiry = System.currentTimeMillis() + 1000L * response.optLong("expires_in", 0);
    }

    /**
     * Gets a new access token with the refresh token (unless the one got last is still valid),
     * then the player, and when {@code refreshUser} the pending redemptions.
     */
    public Request<JSONObject> refreshTokenIfNeeded(Context context, String refreshToken, boolean updatePushTopics,
                                                    boolean refreshUser, ProfileListener profileListener,
                                                    ErrorListener errorListener) {
        // The stored token has not expired, so the refresh call is skipped and the caller's own
        // refresh token is handed on.
        if (accessToken != null && System.currentTimeMillis() < accessTokenExpiry) {
            return loadPlayer(context, refreshToken, updatePushTopics, refreshUser, profileListener, errorListener);
        }
        Request<JSONObject> request = addToQueue(new JsonObjectRequest(Request.Method.POST, url("/auth/refresh"),
                json("refresh_token", refreshToken),
                response -> {
                    setAccessToken(response);
                    // The server may return a new refresh token; the old one is kept only when the
                    // response has none.
                    loadPlayer(context, response.optString("refresh_token", refreshToken), updatePushTopics,
                            refreshUser, profileListener, errorListener);
                },
                errorAdapter(context, errorListener)));
        pendingRequest = request;
        return request;
    }

    private Request<JSONObject> loadPlayer(Context context, String refreshToken, boolean updatePushTopics,
                                           boolean refreshUser, ProfileListener profileListener,
                                           ErrorListener errorListener) {
        // The push token is sent only after Firebase delivers it, with no listener, so its result
        // is never reported to the caller.
        if (updatePushTopics) {
            TopicSubscriber.syncTopics(context);
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> sendFcmToken(context, token, null));
        }
        JsonObjectRequest request = authorized(context, Request.Method.GET, "/player", null, response -> {
            player = ResponseParser.parseUser(response);
            // Cleared because the session chain has finished, so a later cancelPendingRequest does
            // not cancel a request that is already complete.
            pendingRequest = null;
            profileListener.onResult(player, refreshToken);
            // Fetched after the profile listener has run. A null error listener means a failure
            // here goes unreported.
            if (refreshUser) {
                authorized(context, Request.Method.GET, "/player/pending-redemptions", null,
                        new RedemptionsListener(new PurchaseContext(this, context, EmptyCallback.INSTANCE)), null);
            }
        }, errorListener);
        pendingRequest = request;
        return request;
    }

    public void logout(Context context) {
        // Cancelling first stops an in-flight player load from setting the player again after it
        // has been cleared. The token, the player and the caches are then reset so that the next
        // session starts empty.
        cancelPendingRequest();
        KeychainStore.saveRefreshToken(context, null);
        accessToken = null;
        accessTokenExpiry = 0;
        player = null;
        clearCache();

        // A local broadcast, so only receivers registered in this app with this action learn of
        // the logout, through the "message" extra.
        Intent intent = new Intent("BicingLoginNotificationFilter");
        intent.putExtra("message", "BicingDidLogOutNotification");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The current language code is sent along with the push token. A null error listener means
     * failures are not reported.
     */
    public JsonObjectRequest sendFcmToken(Context context, String token, FcmTokenListener listener) {
        return authorized(context, Request.Method.POST, "/player/push-token",
                json("token", token, "language", LanguageManager.getInstance().getLanguageCode()),
                new CompletionListener(listener), null);
    }

    /**
     * Opens the pending redemptions screen when there is something to redeem.
     */
    void onPendingRedemptions(Context context, PendingRedemptionsListener callback, PendingRedemptions result) {
        // Nothing happens when there is nothing pending. FLAG_ACTIVITY_NEW_TASK is needed because
        // the context here may be the application context, and Android requires that flag to start
        // an activity from a non-activity context.
        if (result.hasPending()) {
            Intent intent = new Intent(context, PendingRedemptionsActivity.class);
            intent.putExtra("pendingRedemptions", result);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // ============================================================================================
    // Player
    // ============================================================================================

    /**
     * Joins the game with the alias (when given), accepting the conditions.
     */
    public JsonObjectRequest createPlayer(Context context, String alias, PlayerListener listener,
                                          ErrorListener errorListener) {
        // Without an alias, the alias key is left out of the body instead of being sent as null.
        JSONObject body = alias != null ? json("conditionsAccepted", true, "alias", alias) : json("conditionsAccepted", true);
        // The created player replaces the cached one before the listener runs, so getPlayer
        // already returns it.
        return authorized(context, Request.Method.POST, "/player", body, response -> {
            player = ResponseParser.parseUser(response);
            listener.onPlayer(player);
        }, errorListener);
    }

    public JsonObjectRequest updatePlayer(Context context, String alias, PlayerListener listener,
                                          ErrorListener errorListener) {
        return authorized(context, Request.Method.PUT, "/player", json("alias", alias), response -> {
            player = ResponseParser.parseUser(response);
            listener.onPlayer(player);
        }, errorListener);
    }

    // ============================================================================================
    // Challenges and contests
    // ============================================================================================

    public JsonObjectRequest fetchChallenges(Context context, ChallengesListener listener, ErrorListener errorListener) {
        return authorized(context, Request.Method.GET, "/challenges", null, response -> {
            // The cache is replaced before the listener runs, so getCachedChallenges matches what
            // the screen receives.
            cachedChallenges = ResponseParser.parseChallenges(response);
            listener.onChallenges(cachedChallenges);
        }, errorListener);
    }

    /**
     * Makes the challenge the active one, then loads the challenges again.
     */
    public JsonObjectRequest joinChallenge(Context context, int challengeId, ChallengesListener listener,
                                           ErrorListener errorListener) {
        return authorized(context, Request.Method.POST, "/challenges/" + challengeId + "/join", null,
                new DataLoadListener(this, context, listener, errorListener), errorListener);
    }

    public JsonObjectRequest redeemChallenge(Context context, int challengeId, RedeemListener listener,
                                             ErrorListener errorListener) {
        return authorized(context, Request.Method.POST, "/challenges/" + challengeId + "/redeem", null,
                response -> listener.onRedeemed(points(response)), errorListener);
    }

    /**
     * Loads a page of contests; the first page starts the cached list again, the next ones are added to it.
     */
    public JsonObjectRequest getContests(Context context, int page, int pageSize, ContestsListener listener,
                                         ErrorListener errorListener) {
        // Pages count from 0, and Locale.ENGLISH keeps the numbers in ASCII digits; for example,
        // page 2 with size 10 gives "/contests?page=2&pageSize=10". The listener gets the whole
        // accumulated list, not only the new page.
        return authorized(context, Request.Method.GET,
                String.format(Locale.ENGLISH, "/contests?page=%d&pageSize=%d", page, pageSize), null, response -> {
                    PagedList<Contest> contests = ResponseParser.parseContestPage(response);
                    // Page 0 starts a new list. Any later page also starts one when the cache was
                    // cleared in between, for example by logout.
                    if (page == 0 || cachedContests == null) {
                        cachedContests = new PagedList<>();
                    }
                    cachedContests.appendPage(contests);
                    listener.onContests(cachedContests);
                }, errorListener);
    }

    public JsonObjectRequest redeemContest(Context context, int contestId, RedeemListener listener,
                                           ErrorListener errorListener) {
        return authorized(context, Request.Method.POST, "/contests/" + contestId + "/redeem", null,
                response -> listener.onRedeemed(points(response)), errorListener);
    }

    public JsonObjectRequest redeemStation(Context context, int stationNumber, RedeemListener listener,
                                           ErrorListener errorListener) {
        return authorized(context, Request.Method.POST, "/mystation/" + stationNumber + "/redeem", null,
                response -> listener.onRedeemed(points(response)), errorListener);
    }

    // ============================================================================================
    // Last dock, rankings and statistics
    // ============================================================================================

    public JsonObjectRequest getLastDock(Context context, LastDockListener listener, ErrorListener errorListener) {
        return authorized(context, Request.Method.GET, "/lastdock", null,
                response -> listener.onLastDock(ResponseParser.parseDockInfo(response)), errorListener);
    }

    public JsonObjectRequest getRankings(Context context, RankingsListener listener, ErrorListener errorListener) {
        return authorized(context, Request.Method.GET, "/rankings", null, response -> {
            // The parsed rankings replace the cache before the listener runs.
            cachedRankings = ResponseParser.parseMonthlyRankings(response);
            listener.onRankings(cachedRankings);
        }, errorListener);
    }

    /**
     * Loads the statistics from {@code start} to {@code end}, one sample per day (mode 0), week (1) or month (2).
     */
    public IdentifiedJsonRequest fetchStats(Context context, DateTime start, DateTime end, int mode,
                                            StatsListener listener, ErrorListener errorListener) {
        // Only the calendar date of start and end is sent; the time of day is dropped, and mode
        // goes as its number.
        String path = String.format(Locale.ENGLISH, "/stats?from=%s&to=%s&mode=%d",
                start.toString("yyyy-MM-dd"), end.toString("yyyy-MM-dd"), mode);
        Response.ErrorListener onError = errorAdapter(context, errorListener);
        // Built here instead of through authorized so that it can be an IdentifiedJsonRequest. The
        // status code given to the error callback is ignored, and the error goes through the same
        // errorAdapter mapping.
        IdentifiedJsonRequest request = new IdentifiedJsonRequest(Request.Method.GET, url(path), null,
                new TimedResponseListener(start, end, mode, listener),
                (statusCode, error) -> onError.onErrorResponse(error)) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when Volley sends the request, so the token read here is the
                // one current at send time, not at creation time.
                Map<String, String> headers = defaultHeaders(BicingApi.this);
                headers.put("Authorization", String.format("Bearer %s", accessToken));
                return headers;
            }
        };
        addToQueue(request);
        return request;
    }

    // ============================================================================================
    // Shop
    // ============================================================================================

    public JsonObjectRequest fetchShop(Context context, ShopListener listener, ErrorListener errorListener) {
        return authorized(context, Request.Method.GET, "/shop/products", null,
                response -> listener.onShopItems(ResponseParser.parseShopItems(response)), errorListener);
    }

    public JsonObjectRequest fetchShopTags(Context context, ShopTagsListener listener, ErrorListener errorListener) {
        return authorized(context, Request.Method.GET, "/shop/tags", null, response -> {
            List<ShopTag> tags = new ArrayList<>();
            // A missing "tags" array gives an empty list. Entries that are not objects are
            // skipped, and a missing id or name becomes an empty string through optString.
            JSONArray array = response.optJSONArray("tags");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject tag = array.optJSONObject(i);
                if (tag != null) {
                    tags.add(new ShopTag(tag.optString("id"), tag.optString("name")));
                }
            }
            listener.onShopTags(tags);
        }, errorListener);
    }

    public JsonObjectRequest buyShopItem(Context context, String productId, BuyItemListener listener,
                                         ErrorListener errorListener) {
        // productId is inserted into the path as it is, without encoding.
        return authorized(context, Request.Method.POST, "/shop/products/" + productId + "/buy", null,
                new ShopTransactionListener(listener), errorListener);
    }

    public JsonObjectRequest getPurchases(Context context, PurchasesListener listener, ErrorListener errorListener) {
        return authorized(context, Request.Method.GET, "/shop/purchases", null, new StationsListener(listener),
                errorListener);
    }

    public JsonObjectRequest getPointsBreakdown(Context context, PointsBreakdownListener listener,
                                                ErrorListener errorListener) {
        return authorized(context, Request.Method.GET, "/player/points", null, new PurchasedItemsListener(listener),
                errorListener);
    }
}
