/*
 * Lists radio stations in a RecyclerView. Stations are appended with addRadioStation. Each row
 * shows the title and, when the station has a current host, the host's name, the air time range
 * and the host's card image; otherwise it shows the station's own image. The layout id doubles as
 * the single view type, each row grows to 1.1 times its size while focused, and taps are forwarded
 * to an optional ItemClickListener with the row position.
 */
package com.raltalin.lamusica.radio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltalin.lamusica.GlideApp;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.handlers.FontHandler;
import com.raltalin.lamusica.models.radioModels.Radio;
import com.raltalin.lamusica.models.radioModels.RadioProgramming;

import java.util.ArrayList;
import java.util.Locale;

public class RadioStationsAdapter extends RecyclerView.Adapter<RadioStationsAdapter.ViewHolder> {

    private ArrayList<Radio> radioStations = new ArrayList<>();
    private RadioStationsAdapter.ItemClickListener radioClickListener;


    @Override
    public RadioStationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the layout resource id returned by getItemViewType, so it can be inflated
        // directly.
        View view = inflater.inflate(viewType, parent, false);

        view.setFocusable(true);
        //Animation for scaling on focus
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    view.animate().scaleX(1.1f).setDuration(100);
                    view.animate().scaleY(1.1f).setDuration(100);
                } else {
                    view.animate().scaleX(1f).setDuration(100);
                    view.animate().scaleY(1f).setDuration(100);
                }
            }
        });

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RadioStationsAdapter.ViewHolder holder, int position) {
        // A null host means no current host, so the host fields are cleared instead of keeping
        // text from a recycled row.
        RadioProgramming.RadioHost currentHost = radioStations.get(position).getCurrentHost();

        if (currentHost != null) {
            holder.titleTextView.setText(radioStations.get(position).getTitle());
            holder.hostTextView.setText(currentHost.getRadio_name());
            // Produces text of the form "<from> to <to> <timezone code>", for example "3:00PM to
            // 5:30PM" followed by the station's timezone code.
            holder.hostFromToTextView.setText(String.format(Locale.US, "%s to %s %s",
                    getCorrectTime(currentHost.getFrom()), getCorrectTime(currentHost.getTo()), radioStations.get(position).getTimezoneCode()));
            GlideApp.with(holder.itemView.getContext()).load(currentHost.getCard()).into(holder.radioStationImageView);
        } else {
            holder.titleTextView.setText(radioStations.get(position).getTitle());
            holder.hostTextView.setText("");
            holder.hostFromToTextView.setText("");
            GlideApp.with(holder.itemView.getContext()).load(radioStations.get(position).getDetailImageURL()).into(holder.radioStationImageView);
        }
    }

    /**
     * Converts an hour given as a decimal of the day into 12-hour text, with the minutes taken
     * from the fraction and truncated: 4.5 gives "4:30AM", 15.25 gives "3:15PM" and 12.0 gives
     * "12:00PM". Values outside the checked ranges, such as 0.5, 11.5 or 23.5, return an empty
     * string.
     */
    private String getCorrectTime(double time) {
        //Example 0.0 or 24.0 -> 12AM
        if (time == 0.0 || time == 24.0 )  {
            return "12AM";
        } else if (time >= 1.0 && time <= 11.0 ) {
            //Example 4.5 -> 4:30AM
            double remainder = time % 1;
            if (remainder != 0) {
                int minute = (int) (remainder * 60);
                return ((int) (Math.floor(time))) + String.format(Locale.US, ":%02d", minute) + "AM";
            }
            return (int)(Math.floor(time)) + ":00AM";

        } else if (time >= 12.0 && time <=23.0) {
            //Example 15.0 -> 3:00PM
            int hour = (int)(Math.floor(time) % 12);
            if (hour == 0) {
                hour = 12;
            }
            double remainder = time % 1;
            if (remainder != 0) {
                int minute = (int) (remainder * 60);
                return hour + String.format(Locale.US, ":%02d", minute) + "PM";
            }
            return hour + ":00PM";
        }
        return "";
    }


    @Override
    public int getItemCount() {
        return radioStations.size();
    }


    // convenience method for getting data at click position
    public Radio getItem(int id) {
        return radioStations.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(RadioStationsAdapter.ItemClickListener itemClickListener) {
        this.radioClickListener = itemClickListener;
    }



    /**
     * No notify call is made here, so the RecyclerView shows the new station only after it is told
     * the data changed.
     */
    public void addRadioStation(Radio station) {
        radioStations.add(station);
    }


    /**
     * Fonts are applied once when the holder is created, so binding only sets text and images.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleTextView;
        public TextView hostTextView;
        public TextView hostFromToTextView;
        public ImageView radioStationImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.ItemRadioTitle);
            hostTextView = itemView.findViewById(R.id.ItemRadioHostTitle);
            hostFromToTextView = itemView.findViewById(R.id.ItemRadioFromTo);
            radioStationImageView = itemView.findViewById(R.id.ItemRadioImage);

            titleTextView.setTypeface(FontHandler.getInstance().getBoldFont(itemView.getContext()));
            hostTextView.setTypeface(FontHandler.getInstance().getRegularFont(itemView.getContext()));
            hostFromToTextView.setTypeface(FontHandler.getInstance().getLightFont(itemView.getContext()));

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the adapter, which matches
            // getItem's index.
            if (radioClickListener != null) radioClickListener.onItemClick(view, getAdapterPosition());
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is a single view type.
        return R.layout.item_radio_recycler_view;
    }

    // implemented by listeners to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
