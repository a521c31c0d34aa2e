/*
 * Binds match events into rows, each with a home side and an away side around a central minute.
 * getView reuses recycled rows through a ViewHolder kept in the view's tag. setValueToView first
 * resets the state a recycled row may carry, then fills only the side of the event's team.
 * Substitutions show two names, the player in and the player out. Other events show one name and
 * an icon chosen by event type, in bold for goals, own goals, penalties and headings. getCount and
 * getItem read the adapter's own list reference, not the superclass storage.
 */
package ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telririo.R;

import java.util.List;

import livescore.model.MatchEvent;
import livescore.model.enumerations.EventType;
import livescore.model.enumerations.TeamSideType;

public class LiveMatchDetailAdapter extends ArrayAdapter<MatchEvent> {
    private LayoutInflater vi;
    private int rowResourceId;
    /**
     * The same list is handed to the superclass. Count and items are read from this field.
     */
    private List<MatchEvent> matchEvents = null;

    public LiveMatchDetailAdapter(Context context, int rowResId, List<MatchEvent> matchEvents) {
        super(context, rowResId, matchEvents);
        rowResourceId = rowResId;
        this.matchEvents = matchEvents;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        /* create a new view of my layout and inflate it in the row */
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated with the parent for its layout params but is not attached,
            // because the list adds it itself.
            convertView = vi.inflate(rowResourceId, parent, false);
            holder = new ViewHolder();
            createView(convertView, holder);
        } else {
            // A recycled row already holds the ViewHolder set in createView, so no findViewById
            // calls repeat on rebinding.
            holder = (ViewHolder) convertView.getTag();
        }
        setValueToView(position, holder);

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of throwing.
        return (matchEvents == null) ? 0 : matchEvents.size();
    }

    @Override
    public MatchEvent getItem(int position) {
        return matchEvents.get(position);
    }

    private void createView(View convertView, ViewHolder holder) {
        holder.home_first_player = (TextView) convertView.findViewById(R.id.home_team_first_name);
        holder.home_second_player = (TextView) convertView.findViewById(R.id.home_team_second_name);
        holder.away_first_player = (TextView) convertView.findViewById(R.id.away_team_first_name);
        holder.away_second_player = (TextView) convertView.findViewById(R.id.away_team_second_name);
        holder.center_time_text = (TextView) convertView.findViewById(R.id.event_time);
        holder.home_type_image = (ImageView) convertView.findViewById(R.id.home_team_event_type);
        holder.away_type_image = (ImageView) convertView.findViewById(R.id.away_team_event_type);
        holder.home_team_container = convertView.findViewById(R.id.home_team_container);
        holder.away_team_container = convertView.findViewById(R.id.away_team_container);
        // Storing the holder as the tag is what lets getView recover it when this row is recycled.
        convertView.setTag(holder);
    }

    private void setValueToView(int position, ViewHolder holder) {
        MatchEvent matchEvent = getItem(position);
        EventType eventType = matchEvent.getEventType();
        TeamSideType teamSide = matchEvent.getTeamSide();
        String eventTime = matchEvent.getEventMinute();
        int typeImage = 0;
        // Any side other than HOME, including null, is drawn on the away side. INVISIBLE rather
        // than GONE keeps the hidden side's space in the layout.
        if (teamSide == TeamSideType.HOME) {
            holder.home_team_container.setVisibility(View.VISIBLE);
            holder.away_team_container.setVisibility(View.INVISIBLE);
        } else {
            holder.away_team_container.setVisibility(View.VISIBLE);
            holder.home_team_container.setVisibility(View.INVISIBLE);
        }

        // A recycled row may still show a bold name or second names from an earlier event. So the
        // typeface and second-name visibility are reset on every bind before filling.
        holder.away_first_player.setTypeface(null, Typeface.NORMAL);
        holder.home_first_player.setTypeface(null, Typeface.NORMAL);
        holder.home_second_player.setVisibility(View.GONE);
        holder.away_second_player.setVisibility(View.GONE);
        holder.center_time_text.setText(eventTime);

        // For a substitution, the first line holds the incoming player and the second line the
        // outgoing one, each with a side-specific icon.
        if (eventType == EventType.SUBSTITUTION) {

            if (teamSide == TeamSideType.HOME) {
                holder.home_type_image.setImageResource(R.drawable.degisiklik_evsahibi);
                holder.home_first_player.setVisibility(View.VISIBLE);
                holder.home_second_player.setVisibility(View.VISIBLE);
                holder.home_first_player.setText(matchEvent.getPlayerIn());
                holder.home_second_player.setText(matchEvent.getPlayerOut());

            } else {
                holder.away_type_image.setImageResource(R.drawable.icon_mac_ozeti_oyuncu_degisikligi);
                holder.away_first_player.setVisibility(View.VISIBLE);
                holder.away_second_player.setVisibility(View.VISIBLE);
                holder.away_first_player.setText(matchEvent.getPlayerIn());
                holder.away_second_player.setText(matchEvent.getPlayerOut());
            }
        } else {
            // GOAL and HEADING share the same icon.
            if (eventType == EventType.GOAL || eventType == EventType.HEADING) {
                holder.home_first_player.setTypeface(null, Typeface.BOLD);
                holder.away_first_player.setTypeface(null, Typeface.BOLD);
                typeImage = R.drawable.icon_mac_ozeti_futbol;

            } else if (eventType == EventType.OWNGOAL) {
                holder.home_first_player.setTypeface(null, Typeface.BOLD);
                holder.away_first_player.setTypeface(null, Typeface.BOLD);
                typeImage = R.drawable.icon_mac_ozeti_karsilikli_gol;

            } else if (eventType == EventType.PENALTY) {
                holder.home_first_player.setTypeface(null, Typeface.BOLD);
                holder.away_first_player.setTypeface(null, Typeface.BOLD);
                typeImage = R.drawable.icon_mac_ozeti_penalti;

            } else if (eventType == EventType.MISSEDPENALTY) {
                typeImage = R.drawable.icon_mac_ozeti_kacan_penalti;

            } else if (eventType == EventType.YELLOW) {
                typeImage = R.drawable.icon_mac_ozeti_sari_kart;

            } else if (eventType == EventType.YELLOWRED) {
                typeImage = R.drawable.icon_mac_ozeti_sari_kirmizi_kart;

            } else if (eventType == EventType.RED) {
                typeImage = R.drawable.icon_mac_ozeti_kirmizi_kart;
            }

            // Only the visible side's icon and name are written. The hidden side keeps values from
            // earlier binds, but they are not shown.
            if (teamSide == TeamSideType.HOME) {
                holder.home_type_image.setImageResource(typeImage);
                holder.home_first_player.setText(matchEvent.getPlayer());

            } else {
                holder.away_type_image.setImageResource(typeImage);
                holder.away_first_player.setText(matchEvent.getPlayer());
            }
        }

    }

    /**
     * Caches a row's child views so binding does not look them up again. One home and one away
     * container switch which side of the row is shown.
     */
    private static class ViewHolder {
        TextView home_first_player;
        TextView home_second_player;
        TextView away_first_player;
        TextView away_second_player;
        TextView center_time_text;
        ImageView home_type_image;
        ImageView away_type_image;
        RelativeLayout home_team_container;
        RelativeLayout away_team_container;
    }
}
