/*
 * A ViewModel holding a ChatMessage list named rules and a hasMore flag, plain fields that stay
 * while the ViewModel is retained.
 */
package app.calls;

import androidx.lifecycle.ViewModel;
import java.util.ArrayList;

public class RulesViewModel extends ViewModel {
    private ArrayList<ChatMessage> rules;
    private boolean hasMore;

    public void setRules(ArrayList<ChatMessage> rules) {
        this.rules = rules;
    }

    public ArrayList<ChatMessage> getRules() {
        return rules;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
