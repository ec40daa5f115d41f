/*
 * Turns JSON responses of the game API into model objects: user session, shop items, purchases,
 * current trip, contests, challenges, rewards, monthly rankings and usage statistics. The
 * package-level parse methods take a response object and delegate to private helpers; shop items
 * and purchases share fillShopItem, and contest pages and pending redemptions share parseContests.
 * The opt helpers and parseDateTime turn absent keys, JSON nulls and wrong types into null or
 * defaults. Required fields throw, and the exception is caught, so a bad entry is dropped or a
 * partly filled object is returned rather than an exception reaching the caller. The class keeps
 * no state between calls.
 */
package cat.bcn.bicingjoc.network;

import com.app.util.log.ErrorLog;

import cat.bcn.bicingjoc.model.Challenge;
import cat.bcn.bicingjoc.model.Contest;
import cat.bcn.bicingjoc.model.MyStation;
import cat.bcn.bicingjoc.model.PagedList;
import cat.bcn.bicingjoc.model.PendingRedemptions;
import cat.bcn.bicingjoc.model.Ranking;
import cat.bcn.bicingjoc.model.StationHistory;
import cat.bcn.bicingjoc.model.StationInfo;
import cat.bcn.bicingjoc.model.StationSchedule;
import cat.bcn.bicingjoc.model.Metric;
import cat.bcn.bicingjoc.model.Sample;
import cat.bcn.bicingjoc.model.Trip;
import cat.bcn.bicingjoc.model.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser
{

    /**
     * Required keys are read in order, and the first one missing or of the wrong type aborts the
     * rest, so the session comes back with only the fields set before it; myStation is optional.
     */
    static UserSession parseUser(JSONObject json)
    {
        UserSession us = new UserSession();
        try {
            us.setFirstName(json.getString("name"));
            us.setLastName(json.getString("surname"));
            us.setPlaying(json.getBoolean("isPlaying"));
            us.setAlias(json.getString("alias"));
            us.setAge(json.getInt("age"));
            us.setPoints(json.getInt("points"));
            us.setConditionsAccepted(json.getBoolean("conditions_accepted"));

            JSONObject jsonStation = optJSONObject(json, "myStation");
            if (jsonStation != null) {

                MyStation station = parseMyStation(jsonStation);
                us.setHomeStation(station);
            }

        } catch (Exception ex) {
        }

        return us;
    }

    /**
     * Items that fillShopItem rejects are skipped, and a missing "products" array gives an empty
     * list.
     */
    static List<StationInfo> parseShopItems(JSONObject json)
    {
        ArrayList<StationInfo> items = new ArrayList<>();

        try {
            JSONArray array = json.getJSONArray("products");
            for (int i = 0; i < array.length(); ++i) {

                JSONObject sai = array.getJSONObject(i);

                StationInfo si = new StationInfo();
                if (!fillShopItem(si, sai))
                    continue;

                items.add(si);
            }
        }
        catch (Exception ex) {
        }

        return items;
    }

    /**
     * Fills the fields shared by shop items and purchases, which is why parsePurchases passes a
     * StationSchedule here as a StationInfo. id, name, description and enabled are required;
     * conditions and points are read only when present and non-null; tags, when present, must be
     * an array. Returns false after logging, and callers then discard the partly filled object.
     */
    private static boolean fillShopItem(StationInfo si, JSONObject json)
    {
        try {
            si.setId(json.getString("id"));
            si.setName(json.getString("name"));
            si.setDescription(json.getString("description"));

            if (json.has("conditions") && !json.isNull("conditions"))
                si.setConditions(json.getString("conditions"));
            if (json.has("points") && !json.isNull("points"))
                si.setPoints(json.getInt("points"));
            si.setImageUrl(optString(json, "imageUrl"));

            if (json.has("tags")) {
                final JSONArray tagArray = json.getJSONArray("tags");
                final ArrayList<String> tags = new ArrayList<>(tagArray.length());
                for (int i = 0; i < tagArray.length(); ++i) {
                    tags.add(tagArray.getString(i));
                }
                si.setTags(tags);
            }

            si.setOpen(json.getBoolean("enabled"));
        }
        catch (Exception ex) {
            ErrorLog.log("Error parsing shopitem: ", ex);
            return false;
        }

        return true;
    }

    /**
     * Returns null only for an empty object; otherwise a Trip is returned even when a required key
     * fails and leaves it partly filled.
     */
    static Trip parseDockInfo(JSONObject json)
    {
        Trip usagedata = null;
        if (json.length() > 0)
        {
            usagedata = new Trip();

            try {
                // The station ids are read only to require their presence; their values are
                // discarded.
                json.getString("stationStart");
                usagedata.setStartStationName(json.getString("stationStartName"));
                json.getString("stationEnd");
                usagedata.setEndStationName(json.getString("stationEndName"));

                usagedata.setStartTime(parseDateTime(json, "startDate"));
                usagedata.setEndTime(parseDateTime(json, "endDate"));

                boolean active = json.getBoolean("isPlaying");
                usagedata.setActive(active);
                // Points, score metrics, message and station are read only for a trip in play; an
                // inactive trip keeps just names, times and the flag.
                if (active) {

                    usagedata.setPoints(json.getInt("points"));
                    usagedata.setCurrentPoints(json.getInt("currentPoints"));

                    usagedata.setHeight((float) json.getDouble("height"));
                    usagedata.setDistance((float) json.getDouble("distance"));
                    usagedata.setCalories(json.getInt("cal"));
                    usagedata.setCo2((float) json.getDouble("co2"));
                    usagedata.setHappiness((float) json.getDouble("happiness"));

                    // The sign of this value is computed but not stored
                    int level = 0;
                    float duration = usagedata.getHappiness();
                    if (duration < 0) {
                        level = -1;
                    } else if (duration == 0) {
                        level = 0;
                    } else {
                        level = 1;
                    }

                    if (json.has("message") && !json.isNull("message")) {
                        usagedata.setMessage(json.getString("message"));
                    }

                    JSONArray scores = json.getJSONArray("scoreItems");

                    ArrayList<Metric> data = new ArrayList<>();

                    for (int i = 0; i < scores.length(); ++i) {

                        Metric entry = new Metric();

                        // Each score item must be an object, otherwise the cast throws and the
                        // remaining trip fields stay unset.
                        JSONObject item = (JSONObject)scores.get(i);

                        entry.setLabel(item.getString("name"));
                        entry.setValue(item.getInt("points"));

                        if (item.has("description") && !item.isNull("description")) {
                            entry.setDescription(item.getString("description"));
                        }

                        data.add(entry);
                    }
                    usagedata.setEntries(data);

                    if (json.has("myStation")) {
                        JSONObject jsonStation = json.getJSONObject("myStation");

                        // The station id falls back to -1 and the name to null, but playerBikes,
                        // earnedBikes and capacity are required.
                        int id = -1;
                        try {
                            id = jsonStation.getInt("id");
                        } catch (JSONException e) {
                        }
                        String name = null;
                        if (jsonStation.has("name")) {
                            name = jsonStation.getString("name");
                        }
                        int bikes = jsonStation.getInt("playerBikes");
                        int pending = jsonStation.getInt("earnedBikes");
                        int capacity = jsonStation.getInt("capacity");

                        MyStation myStation = new MyStation(id, name, bikes, pending, capacity);
                        usagedata.setStation(myStation);
                    }
                }
            }
            catch (Exception ex) {
                ErrorLog.log("Error decoding dockinfo: ", ex);
            }
        }

        return usagedata;
    }

    /**
     * When "contests" is missing or null, the page is returned as constructed; otherwise page,
     * pageCount and totalItemsCount each default to 0 when absent.
     */
    static PagedList<Contest> parseContestPage(JSONObject json)
    {
        PagedList<Contest> page = new PagedList<>();

        JSONArray array = optJSONArray(json, "contests");
        if (array != null) {
            int index = 0;
            try {
                index = json.getInt("page");
            }
            catch (JSONException ex) {
            }

            int count = 0;
            try {
                count = json.getInt("pageCount");
            }
            catch (JSONException ex) {
            }

            int total = 0;
            try {
                total = json.getInt("totalItemsCount");
            }
            catch (JSONException ex) {
            }

            page.setPageIndex(index);
            page.setPageCount(count);
            page.setTotal(total);
            page.setItems(parseContests(array));
        }

        return page;
    }

    /**
     * name and description are required, and a goal or reward without a code makes the whole
     * contest return null. id defaults to -1, reward amounts and both progress values to 0, and
     * isUserPlaying to false; missing or unparseable dates become null.
     */
    private static Contest parseContest(JSONObject json)
    {
        Contest contest = null;

        try {
            int id = -1;
            try {
                id = json.getInt("id");
            }
            catch (JSONException ex) {
            }
            final String code = json.getString("name");
            final String description = json.getString("description");
            final DateTime start = parseDateTime(json, "startDate");
            final DateTime end = parseDateTime(json, "endDate");
            final ArrayList<Contest.Goal> goals = new ArrayList<>();
            final ArrayList<Contest.Reward> rewards = new ArrayList<>();

            JSONArray array = optJSONArray(json, "goals");
            if (array != null) {
                for (int n = 0; n < array.length(); ++n) {
                    JSONObject jsonGoal = array.getJSONObject(n);

                    String goalCode = jsonGoal.getString("code");
                    float playerProgress = optFloat(jsonGoal, "playerProgress", 0);

                    goals.add(new Contest.Goal(goalCode, playerProgress));
                }
            }

            array = optJSONArray(json, "rewards");
            if (array != null) {
                for (int n = 0; n < array.length(); ++n) {
                    JSONObject jsonReward = array.getJSONObject(n);

                    String rewardCode = jsonReward.getString("code");
                    int amount = 0;
                    try {
                        amount = jsonReward.getInt("amount");
                    }
                    catch (JSONException ex) {
                    }

                    rewards.add(new Contest.Reward(rewardCode, amount));
                }
            }

            final String imageUrl = optString(json, "imageUrl");
            boolean play = false;
            try {
                play = json.getBoolean("isUserPlaying");
            }
            catch (JSONException ex) {
            }
            final float progress = optFloat(json, "progress", 0);

            DateTime date = parseDateTime(json, "redeemDate");
            Date redeemDate = date == null ? null : date.toDate();

            contest = new Contest(id, code, description, start == null ? null : start.toDate(), end == null ? null : end.toDate(),
                    goals, rewards, imageUrl, play, progress, redeemDate);
        }
        catch (Exception ex) {
        }

        return contest;
    }

    /**
     * Unreadable entries and contests that parsed to null are left out, so the list can be shorter
     * than the array.
     */
    private static List<Contest> parseContests(JSONArray array)
    {
        ArrayList<Contest> list = new ArrayList<>();

        for (int n = 0; n < array.length(); ++n) {
            try {
                JSONObject entry = array.getJSONObject(n);
                Contest contest = parseContest(entry);

                if (contest != null)
                    list.add(contest);
            }
            catch (Exception ex) {
            }
        }

        return list;
    }

    /**
     * Every field is optional here: id -1, name null, capacity and bikes 0, and the earned count
     * passed is always 0.
     */
    private static MyStation parseMyStation(JSONObject jsonStation)
    {
        int id = -1;
        try {
            id = jsonStation.getInt("id");
        } catch (JSONException e) {
        }
        String name = null;
        try {
            name = jsonStation.getString("name");
        } catch (JSONException e) {
        }
        int capacity = 0;
        try {
            capacity = jsonStation.getInt("capacity");
        } catch (JSONException e) {
        }
        int bikes = 0;
        try {
            bikes = jsonStation.getInt("playerBikes");
        } catch (JSONException e) {
        }


        MyStation station = new MyStation(id, name, bikes, 0, capacity);

        return station;
    }

    /**
     * Reads everything from the nested "pending" object; if it is absent, the opt helpers return
     * null for each key, giving two empty lists and a null station.
     */
    static PendingRedemptions parsePendingRedemptions(JSONObject json)
    {
        json = optJSONObject(json, "pending");

        List<Challenge> challenges;
        List<Contest> contests;

        JSONArray array = optJSONArray(json, "challenges");
        if (array == null)
            challenges = new ArrayList<>();
        else
            challenges = parseChallenges(json);

        array = optJSONArray(json, "contests");
        if (array == null)
            contests = new ArrayList<>();
        else
            contests = parseContests(array);

        JSONObject jsonStation = optJSONObject(json, "myStation");
        MyStation station = null;
        if (jsonStation != null) {

            // One bike is moved from played to earned, so playerBikes 5 becomes 4 bikes plus 1
            // earned bike.
            station = parseMyStation(jsonStation);
            station.setEarnedBikes(1);
            station.setBikes(station.getBikes() - 1);
        }


        return new PendingRedemptions(challenges, contests, station);
    }

    /**
     * id, name, description, points, progress, isUserPlaying and isAvailable are required, and a
     * challenge missing any of them is skipped; imageUrl and redeemDate may be null.
     */
    static List<Challenge> parseChallenges(JSONObject json)
    {
        ArrayList<Challenge> list = new ArrayList<>();

        JSONArray array = optJSONArray(json, "challenges");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject jsonChallenge = array.getJSONObject(i);
                    Challenge challenge = new Challenge();

                    challenge.setId(jsonChallenge.getInt("id"));
                    challenge.setTitle(jsonChallenge.getString("name"));
                    challenge.setDescription(jsonChallenge.getString("description"));
                    challenge.setPoints(jsonChallenge.getInt("points"));
                    challenge.setProgress((float) jsonChallenge.getDouble("progress"));
                    challenge.setActive(jsonChallenge.getBoolean("isUserPlaying"));
                    challenge.setAvailable(jsonChallenge.getBoolean("isAvailable"));
                    challenge.setImageUrl(optString(jsonChallenge, "imageUrl"));

                    DateTime date = parseDateTime(jsonChallenge, "redeemDate");
                    challenge.setRedeemDate(date == null ? null : date.toDate());

                    list.add(challenge);
                }
                catch (Exception ex) {
                }
            }
        }

        return list;
    }

    /**
     * Rewards without a code are skipped, and amount defaults to 0.
     */
    static List<Contest.Reward> parseRewards(JSONObject json)
    {
        ArrayList<Contest.Reward> list = new ArrayList<>();

        JSONArray array = optJSONArray(json, "rewards");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject jsonReward = array.getJSONObject(i);

                    String rewardCode = jsonReward.getString("code");
                    int amount = 0;
                    try {
                        amount = jsonReward.getInt("amount");
                    }
                    catch (JSONException ex) {
                    }
                    list.add(new Contest.Reward(rewardCode, amount));
                }
                catch (Exception ex) {
                }
            }
        }

        return list;
    }


    /**
     * month must match yyyy-MM; a ranking whose code, name or month fails is dropped. A
     * top-position entry without an alias also drops its whole ranking, because it throws out of
     * the inner loop. Positions and amounts default to 0.
     */
    static List<Ranking> parseMonthlyRankings(JSONObject json)
    {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);

        ArrayList<Ranking> list = new ArrayList<>();

        JSONArray array = optJSONArray(json, "monthlyRankings");
        if (array != null) {

            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject jsonRanking = array.getJSONObject(i);

                    String code = jsonRanking.getString("code");
                    String name = jsonRanking.getString("name");
                    Date month = format.parse(jsonRanking.getString("month"));

                    int playerPosition = 0;
                    try {
                        playerPosition = jsonRanking.getInt("playerPosition");
                    }
                    catch (JSONException ex) {
                    }

                    float playerAmount = optFloat(jsonRanking, "playerAmount", 0);

                    ArrayList<Ranking.Position> items = new ArrayList<>();
                    JSONArray itemArray = optJSONArray(jsonRanking, "topPositions");
                    if (itemArray != null) {
                        for (int n = 0; n < itemArray.length(); ++n) {
                            JSONObject jsonItem = itemArray.getJSONObject(n);

                            String alias = jsonItem.getString("alias");

                            int position = 0;
                            try {
                                position = jsonItem.getInt("position");
                            }
                            catch (JSONException ex) {
                            }

                            float amount = optFloat(jsonItem, "amount", 0);

                            items.add(new Ranking.Position(alias, position, amount));
                        }
                    }

                    list.add(new Ranking(code, name, month, playerPosition, playerAmount, items));
                }
                catch (Exception ex) {
                }
            }
        }

        return list;
    }

    /**
     * One try wraps the loop, so an entry that is not an object ends parsing and returns the
     * purchases read so far; a purchase failing fillShopItem skips only itself.
     */
    static List<StationSchedule> parsePurchases(JSONObject json)
    {
        ArrayList<StationSchedule> items = new ArrayList<>();

        try {

            JSONArray array = json.getJSONArray("purchases");
            for (int i = 0; i < array.length(); ++i) {

                JSONObject sai = array.getJSONObject(i);

                StationSchedule si = new StationSchedule();
                if (!fillShopItem(si, sai))
                    continue;

                // purchaseDate becomes the start time and redemptionDate the end time, each null
                // when absent or unparseable.
                si.setStartTime(parseDateTime(sai, "purchaseDate"));
                si.setEndTime(parseDateTime(sai, "redemptionDate"));

                if (sai.has("redemptionDescription") && !sai.isNull("redemptionDescription"))
                    si.setRedemptionDescription(sai.getString("redemptionDescription"));
                if (sai.has("redemptionCode") && !sai.isNull("redemptionCode"))
                    si.setRedemptionCode(sai.getString("redemptionCode"));


                items.add(si);
            }
        }
        catch (Exception ex) {
            ErrorLog.log("Error decoding purchasedItems: ", ex);
        }

        return items;
    }

    /**
     * Builds samples from stats_entries, pads the range with empty samples and sorts them, then
     * reads the optional most-used and most-eco routes. Each of the three sections has its own
     * try, so a failure in one leaves the others set; a single bad stats entry means no samples
     * are set at all.
     */
    static StationHistory parseStats(JSONObject json, DateTime start, DateTime end, int mode)
    {
        StationHistory stats = new StationHistory();

        ArrayList<Sample> data = new ArrayList<>();

        try {
            JSONArray array = optJSONArray(json, "stats_entries");
            if (array == null)
                array = new JSONArray();

            for (int i = 0; i < array.length(); ++i) {

                Sample usage = new Sample();

                JSONObject item = (JSONObject)array.get(i);

                // Every field read here is required; happiness is read only to require it and is
                // not stored.
                String time = item.getString("start_date");
                usage.setTimestamp(new DateTime(time));

                usage.setPoints(item.getInt("points"));
                usage.setCalories(item.getInt("calories"));
                usage.setCo2((float) item.getDouble("co2"));
                item.getDouble("happiness");
                usage.setRoutesCount(item.getInt("routes_count"));
                usage.setDistance(item.getInt("distance"));
                usage.setAvgSpeed(item.getInt("avg_speed"));

                data.add(usage);
            }

            // Add an empty sample for every period in the range without data
            while (start.isBefore(end) || start.isEqual(end)) {

                DateTime base = start.withTimeAtStartOfDay();

                boolean found = false;
                for (int i = 0; !found && i < data.size(); ++i) {
                    Sample usage = data.get(i);

                    DateTime t = usage.getTimestamp().withTimeAtStartOfDay();
                    if (base.isEqual(t))
                        found = true;
                }

                if (!found) {
                    Sample u = new Sample();
                    u.setTimestamp(start);
                    data.add(u);
                }

                switch (mode) {
                    case 1:
                        start = start.plusWeeks(1);
                        break;
                    case 2:
                        start = start.plusMonths(1);
                        break;
                    default:
                        start = start.plusDays(1);
                        break;
                }
            }

            // Sorting is needed because the padding blanks are appended after the parsed samples.
            Collections.sort(data, ByDateComparator.INSTANCE);

            stats.setSamples(data);
        }
        catch (Exception ex) {
            ErrorLog.log("Error parsing stats: ", ex);
        }

        try {
            JSONObject mostUsedRoute = optJSONObject(json, "most_used_route");
            if (mostUsedRoute != null) {

                // The station ids are read only to require them; a missing one skips both names
                // for that route.
                mostUsedRoute.getString("origin_station");
                mostUsedRoute.getString("destination_station");

                stats.setMostUsedOriginStation(mostUsedRoute.getString("origin_station_name"));
                stats.setMostUsedDestinationStation(mostUsedRoute.getString("destination_station_name"));
            }
        }
        catch (Exception ex) {
            ErrorLog.log("Error parsing mostUsedRoute: ", ex);
        }

        try {
            JSONObject bestEcoRoute = optJSONObject(json, "best_ecoroute");
            if (bestEcoRoute != null) {

                bestEcoRoute.getString("origin_station");
                bestEcoRoute.getString("destination_station");

                stats.setMostEcoOriginStation(bestEcoRoute.getString("origin_station_name"));
                stats.setMostEcoDestinationStation(bestEcoRoute.getString("destination_station_name"));
            }
        }
        catch (Exception ex) {
            ErrorLog.log("Error parsing bestEcoRoute: ", ex);
        }

        return stats;
    }

    /**
     * A missing key, or a value Joda cannot parse as a date, yields null.
     */
    private static DateTime parseDateTime(JSONObject json, String name)
    {
        DateTime dt = null;

        if (json.has(name)) {
            try {
                String date = json.getString(name);
                dt = new DateTime(date);
            }
            catch (Exception ex) {
            }
        }

        return dt;
    }

    /**
     * A missing or non-numeric value returns defaultValue.
     */
    private static float optFloat(JSONObject object, String key, float defaultValue)
    {
        try {

            defaultValue = (float) object.getDouble(key);
        }
        catch (JSONException ex) {
        }

        return defaultValue;
    }

    /**
     * Returns null when the key is absent or getString throws.
     */
    private static String optString(JSONObject object, String key)
    {
        String reply = null;

        if (object.has(key)) {
            try {
                reply = object.getString(key);
            }
            catch (JSONException ex) {
            }
        }

        return reply;
    }

    /**
     * Accepts a null object and returns null for absent, JSON-null or non-array values, so lookups
     * can chain on a result that may itself be null.
     */
    private static JSONArray optJSONArray(JSONObject object, String key)
    {
        JSONArray reply = null;

        if (object != null && object.has(key) && !object.isNull(key)) {
            try {
                reply = object.getJSONArray(key);
            }
            catch (JSONException ex) {
            }
        }

        return reply;
    }

    /**
     * Has the same null handling for objects; parsePendingRedemptions relies on it after its
     * "pending" lookup.
     */
    private static JSONObject optJSONObject(JSONObject object, String key)
    {
        JSONObject reply = null;

        if (object != null && object.has(key) && !object.isNull(key)) {
            try {
                reply = object.getJSONObject(key);
            }
            catch (JSONException ex) {
            }
        }

        return reply;
    }

}
