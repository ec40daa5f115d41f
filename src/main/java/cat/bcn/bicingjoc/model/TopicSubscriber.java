/*
 * Aligns messaging topic subscriptions with a desired set, keeping the topics it counts as
 * subscribed under "topics" in default shared preferences. syncTopics diffs the stored set against
 * the desired one and asks FirebaseMessaging to unsubscribe or subscribe. Each completion listener
 * updates the stored set only on success, so a failed change is tried again on the next sync.
 */
package cat.bcn.bicingjoc.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.FirebaseMessaging;

import cat.bcn.bicingjoc.utils.LanguageManager;

import java.util.HashSet;
import java.util.Set;

public class TopicSubscriber {

    /**
     * A missing key yields a new empty HashSet.
     */
    private static Set<String> getTopics(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("topics", new HashSet<>());
    }

    static void removeTopicOnComplete(Context context, String topic, Task<Void> task) {
        if (task.isSuccessful()) {
            Set<String> topics = TopicSubscriber.getTopics(context);
            topics.remove(topic);

            // The key is removed and committed before the updated set is put and committed again,
            // so each success makes two synchronous writes.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove("topics");
            editor.commit();
            editor.putStringSet("topics", topics);
            editor.commit();

        }
    }

    static void addTopicOnComplete(Context context, String topic, Task<Void> task) {
        if (task.isSuccessful()) {
            Set<String> topics = TopicSubscriber.getTopics(context);
            topics.add(topic);

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove("topics");
            editor.commit();
            editor.putStringSet("topics", topics);
            editor.commit();
        }
    }

    public static void syncTopics(Context context) {
        // The language topic is ES when Spanish is active and CA otherwise; with the fixed build
        // topic added, this forms the whole desired set.
        String countryCode = LanguageManager.getInstance().isSpanish()
                ? "ES"
                : "CA";

        Set<String> desiredTopics = new HashSet<>();
        desiredTopics.add(countryCode);
        desiredTopics.add("jocbicing_android_1.13.0");

        Set<String> topics = TopicSubscriber.getTopics(context);

        // For example, stored {CA, build topic} with Spanish active gives toRemove {CA} and toAdd
        // {ES}; the build topic is in both sets and is left alone.
        HashSet<String> toRemove = new HashSet<>(topics);
        toRemove.removeAll(desiredTopics);

        HashSet<String> toAdd = new HashSet<>(desiredTopics);
        toAdd.removeAll(topics);

        // The listeners capture only the application context, not the caller's context.
        final Context finalContext = context.getApplicationContext();

        for (final String topic : toRemove) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(task -> removeTopicOnComplete(finalContext, topic, task));
        }

        for (final String topic : toAdd) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> addTopicOnComplete(finalContext, topic, task));
        }
    }
}
