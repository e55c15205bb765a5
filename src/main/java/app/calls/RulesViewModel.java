package app.calls;

import java.util.ArrayList;

/**
 * Holds the current rule items and whether more are available. rules stays null until setRules is
 * called.
 */
public class RulesViewModel extends androidx.lifecycle.u {
    private ArrayList<RuleItem> rules;
    private boolean hasMore;

    public void setRules(ArrayList<RuleItem> rules) {
        this.rules = rules;
    }

    public ArrayList<RuleItem> getRules() {
        return rules;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
