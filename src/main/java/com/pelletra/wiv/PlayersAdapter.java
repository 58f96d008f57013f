/*
 * Builds list rows for Players, each showing a name and a logo chosen by matching the player's
 * image string. getView inflates a row only when no recycled view is given and caches its two
 * child views in a ViewHolder kept as the view tag, so recycled rows skip the lookups.
 */
package com.pelletra.wiv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter for player list.
 *
 */
public class PlayersAdapter extends ArrayAdapter<Players> {

    /**
     * The same list object is handed to ArrayAdapter, so getView reads whatever the list holds at
     * draw time.
     */
    ArrayList<Players> playersList;
    LayoutInflater vi;
    int Resource;
    /**
     * Shared field reassigned on every getView call; it only holds the holder of the row being
     * bound.
     */
    ViewHolder holder;


    public PlayersAdapter(Context context, int resource, ArrayList<Players> objects) {
        super(context, resource, objects);
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resource = resource;
        playersList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so root layout attributes that need a parent are not
            // applied.
            v = vi.inflate(Resource, null);
            holder.imageview = (ImageView) v.findViewById(R.id.thumbnail);
            holder.tvName = (TextView) v.findViewById(R.id.name);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Logo and name are both set on every call, so a recycled row never keeps the previous
        // player's values.
        String strImg = playersList.get(position).getImage();

        // Same literal table as DetailScreen: "R.drawable.youtube" gives the youtube logo,
        // anything else gives ab_icon; a null image throws here.
        switch (strImg){
            case "R.drawable.youtube":
                holder.imageview.setImageResource(R.drawable.youtube);
                break;
            case "R.drawable.dailymotion":
                holder.imageview.setImageResource(R.drawable.dailymotion);
                break;
            case "R.drawable.vevo":
                holder.imageview.setImageResource(R.drawable.vevo);
                break;
            case "R.drawable.vimeo":
                holder.imageview.setImageResource(R.drawable.vimeo);
                break;
            case "R.drawable.vodio":
                holder.imageview.setImageResource(R.drawable.vodio);
                break;
            case "R.drawable.showyou":
                holder.imageview.setImageResource(R.drawable.showyou);
                break;
            case "R.drawable.vuclip":
                holder.imageview.setImageResource(R.drawable.vuclip);
                break;
            case "R.drawable.liveleak":
                holder.imageview.setImageResource(R.drawable.liveleak);
                break;
            case "R.drawable.videotube":
                holder.imageview.setImageResource(R.drawable.videotube);
                break;
            default:
                holder.imageview.setImageResource(R.drawable.ab_icon);
                break;

        }



        //Set name
        holder.tvName.setText(playersList.get(position).getName());


        return v;
    }

    /**
     * Holder for container views.
     *
     */
    static class ViewHolder {
        public ImageView imageview;
        public TextView tvName;

    }


}
