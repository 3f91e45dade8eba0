/*
 * Decides whether an article may be opened. It uses the article's flags, the subscription and
 * entitlement flags in Prefs, the access settings from Configuration, and the set of metered
 * article ids that Prefs keeps. verifyArticle reads and writes that set. It returns a Result
 * holding the decision and an optional message pair for the screen.
 */
package com.callavia.android.utilities;

import android.util.Pair;

import com.callavia.android.config.model.Access;
import com.callavia.android.db.Prefs;
import com.callavia.android.models.Article;

import java.util.Set;

/** The paywall and its meter. */
public class AccessControl {

    /**
     * Free articles, subscribers and entitled readers read with no message. A premium article is
     * otherwise counted once by the meter: within the limit it is read with the meter message
     * (articles left); past it access is refused with (paywall message, paywall title).
     */
    public static Result verifyArticle(Article article) {
        // A null flags list counts as free, and the check stops here before any metering.
        if (article.flags == null || !article.flags.contains("premium") || Prefs.isSubscribed() || Prefs.isEntitled()) {
            return new Result(true);
        }
        Access access = Configuration.getAccess();
        Set<String> metered = Prefs.getMeteredArticles();
        // An id already in the set is not counted again, so reopening an article never uses up the
        // meter.
        if (!metered.contains(article.id)) {
            // For example, with a limit of 5 and five ids stored, a sixth new article is refused
            // and not added.
            if (metered.size() >= access.getMeter_limit()) {
                return new Result(false, new Pair<>(access.getPaywall_message(), access.getPaywall_title()));
            }
            // The grown set is written back through Prefs.
            metered.add(article.id);
            Prefs.setMeteredArticles(metered);
        }
        // For example, a limit of 5 with three ids after the add gives 2. An already-counted
        // article at the limit shows 0. meter_message must hold at most one placeholder that
        // accepts an integer.
        String left = String.format(access.getMeter_message(), access.getMeter_limit() - metered.size());
        // The title is left empty here, unlike the paywall pair.
        return new Result(true, new Pair<>(left, ""));
    }

    /**
     * An immutable outcome, whose message is null for free or unrestricted reads.
     */
    public static class Result {
        private final boolean access;
        private final Pair<String, String> message;

        public Result(boolean access) {
            this(access, null);
        }

        public Result(boolean access, Pair<String, String> message) {
            this.access = access;
            this.message = message;
        }

        public boolean getAccess() {
            return access;
        }

        /** (description, title), or null. */
        public Pair<String, String> getMessage() {
            return message;
        }
    }
}
