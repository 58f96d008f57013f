/*
 * Fills MainActivity's static player lists off the main thread: every entry of the asset JSON's
 * players array becomes a Players object appended to playersList, then six picks by index form
 * playersRandom. onPostExecute refreshes the adapter in either case and shows a toast only when
 * reading or parsing failed.
 */
package com.pelletra.wiv;

import android.net.ParseException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelletra.util.InfoApp;
import com.pelletra.util.Util;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that process the info on the JSON of assets.
 *
 */
class JSONAsyncTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            JSONArray jarray = Util.loadJSONFromAsset().getJSONArray("players");

            // Each entry needs all five string keys; a missing one throws JSONException, ending
            // the loop with the players read so far left in the list.
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject object = jarray.getJSONObject(i);
                Players player = new Players();


                player.setId(object.getString("id"));
                player.setName(object.getString("name"));
                player.setDescription(object.getString("description"));
                player.setImage(object.getString("image"));
                player.setLink(object.getString("link"));
                MainActivity.playersList.add(player);
            }
            int[] randoms = new int[6];
            int randomNum;
            boolean existe = false;
            boolean youtube = false;
            // A draw equal to any current entry of randoms is rejected: existe is reset and i--
            // repeats the same slot. E.g. draws 3, 3, 5 fill slots 0 and 1 with 3 and 5.
            for (int i = 0; i < randoms.length; i++) {
                randomNum = (int) (Math.random() * 9);
                for (int j = 0; j < randoms.length; j++) {
                    if (randomNum == randoms[j]) {
                        //No insertar
                        existe = true;
                    }
                }
                if (existe == false) {
                    if (randomNum == 0){
                        youtube= true;
                    }
                    randoms[i] = randomNum;
                }else{
                    existe = false;
                    i--;
                }
            }

            for (int i = 0; i < randoms.length ; i++) {
                // Picks reach index 8, so playersList needs at least nine entries here.
                MainActivity.playersRandom.add(MainActivity.playersList.get(randoms[i]));
            }
            // When youtube is still false, entry 0 of playersList replaces one of the six slots
            // chosen at random.
            if (youtube==false) {
                int numYouTube = (int) (Math.random() * 6);
                MainActivity.playersRandom.set(numYouTube, MainActivity.playersList.get(0));
            }

            return true;
        } catch (android.net.ParseException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        MainActivity.adapter.notifyDataSetChanged();
        if (!result) {
            Toast.makeText(InfoApp.myContext,
                    "Unable to fetch data from server", Toast.LENGTH_LONG)
                    .show();
        }

    }

}
