/*
 * Feeds a drag-sortable list with the rules in the static ObdeRex.rules list, copying them into
 * the adapter at construction. It binds each row's title, a time summary, up to four icons and a
 * status image. Clicks and long clicks on the info area and the grip go to the fragment passed in.
 * swapItems keeps ObdeRex.rules, each rule's order value and the adapter's own list in step.
 */
package app.greeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calls.ObdeRex;
import app.obderex.ObdeRexFragment;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.onecloud.onecloudmobile.R;

/**
 * Rows are read by position straight from the static ObdeRex.rules list.
 */
public class ObdeRexAdapter extends ArrayAdapter<ObdeRex> {
    /**
     * Icons fill the slots in this order, so a rule's first icon goes to icon3 and at most four
     * are shown.
     */
    private static int[] iconIds = {R.id.icon3, R.id.icon2, R.id.icon1, R.id.icon0};
    private Context context;
    private LayoutInflater inflater;
    private ObdeRexFragment listener;

    public ObdeRexAdapter(Context context, ObdeRexFragment listener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.listener = listener;
        // Added in list order, so the adapter starts aligned with ObdeRex.rules; getView reads the
        // static list, so the two must stay aligned.
        for (int i = 0; i < ObdeRex.rules.size(); i++) {
            add(i, ObdeRex.rules.get(i));
        }
    }

    @Override
    public void swapItems(int source, int target) {
        // Example: for rules [A, B, C] with source 0 and target 2, rules[0] becomes C, set returns
        // A as sourceItem, and rules[2] becomes A, giving [C, B, A].
        ObdeRex targetItem = ObdeRex.rules.get(target);
        ObdeRex sourceItem = ObdeRex.rules.set(source, getItem(target));
        ObdeRex.rules.set(target, sourceItem);

        super.notifyDataSetChanged();

        // Orders are exchanged too, so each position keeps its order number: A's old order moves
        // to C at position 0, and C's old order moves to A at position 2.
        int oldTargetOrder = targetItem.order;
        targetItem.order = sourceItem.order;
        sourceItem.order = oldTargetOrder;

        // Swaps the adapter's own list last so it matches ObdeRex.rules again.
        super.swapItems(source, target);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the rule object, so an id follows its rule across swaps.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObdeRexViewHolder holder;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.item_answering_rule, parent, false);
            holder = new ObdeRexViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.obdeRexTitle);
            holder.infoLayout = (LinearLayout) view.findViewById(R.id.obdeRexInfo);
            holder.gripButton = (ImageButton) view.findViewById(R.id.obdeRexGrip);
            holder.timeDescriptionView = (TextView) view.findViewById(R.id.obdeRexTimeDescription);
            holder.statusImageView = (ImageView) view.findViewById(R.id.answering_rule_item_status_image);
            holder.iconView = null;

            view.setTag(holder);
        } else {
            holder = (ObdeRexViewHolder) view.getTag();
        }

        ObdeRex rule = ObdeRex.rules.get(position);

        holder.titleView.setText(ObdeRex.rules.get(position).getName());
        holder.infoLayout.setOnClickListener(listener);
        holder.infoLayout.setOnLongClickListener(listener);
        // The tag tells the shared listener which rule was clicked; it is set on every bind
        // because rows are reused.
        holder.infoLayout.setTag(position);
        holder.gripButton.setOnClickListener(listener);
        holder.gripButton.setOnLongClickListener(listener);
        holder.gripButton.setTag(position);
        boolean hasDayTimeframe = false;
        for (String dayTime : rule.dayTimes) {
            if (dayTime != null && !dayTime.contentEquals("")) {
                hasDayTimeframe = true;
                break;
            }
        }

        // Two tests pick one of four summaries: neither date ranges nor day times, day times only,
        // date ranges only, or both.
        if (rule.periodRanges.isEmpty() && !hasDayTimeframe) {
            holder.timeDescriptionView.setText(R.string.answering_rules_always);
        } else if (rule.periodRanges.isEmpty()) {
            holder.timeDescriptionView.setText(R.string.answering_rules_days_and_times);
        } else if (!hasDayTimeframe) {
            holder.timeDescriptionView.setText(R.string.answering_rules_specific_dates);
        } else {
            holder.timeDescriptionView.setText(R.string.answering_rules_days_and_specific_dates);
        }

        // A recycled row may still show the icons of another rule, so every slot is hidden first.
        for (int iconId : iconIds) {
            view.findViewById(iconId).setVisibility(View.GONE);
        }
        // Stops at the first zero entry or after four slots; for icons {a, b, 0, c} only icon3 and
        // icon2 become visible.
        for (int i = 0; i < rule.ruleIcons.length &&
                i < iconIds.length && rule.ruleIcons[i] != 0; i++) {
            holder.iconView = (ImageView) view.findViewById(iconIds[i]);
            holder.iconView.setImageResource(rule.ruleIcons[i]);
            holder.iconView.setVisibility(View.VISIBLE);
        }

        // An active rule wins over a disabled one; with neither flag, INVISIBLE keeps the image's
        // space in the row.
        if (rule.active) {
            holder.statusImageView.setImageResource(R.drawable.ic_ns_rule_active_16dp);
            holder.statusImageView.setVisibility(View.VISIBLE);
        } else if (rule.disabled) {
            holder.statusImageView.setImageResource(R.drawable.ic_ns_rule_disabled_16dp);
            holder.statusImageView.setVisibility(View.VISIBLE);
        } else {
            holder.statusImageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private static class ObdeRexViewHolder {
        TextView titleView;
        TextView timeDescriptionView;
        LinearLayout infoLayout;
        ImageButton gripButton;
        ImageView iconView;
        ImageView statusImageView;
    }
}
