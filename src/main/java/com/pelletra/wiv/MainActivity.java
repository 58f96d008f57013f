/*
 * Shows a list of players and opens DetailScreen for the row that is tapped. The lists, the
 * adapter and the selected player are static fields, so other classes can reach them without a
 * reference to this activity. The adapter is built over playersRandom itself, so the rows are that
 * list's entries. JSONAsyncTask is started last, once the adapter and the click listener are in
 * place.
 */
package com.pelletra.wiv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Activity that lists six players picked by JSONAsyncTask; a tap opens DetailScreen.
 */
public class MainActivity extends ActionBarActivity {

    static ArrayList<Players> playersList = new ArrayList<Players>();
    static ArrayList<Players> playersRandom = new ArrayList<Players>();
    static PlayersAdapter adapter;
    static Players playerSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The lists are static, so they are emptied before each load.
        playersList.clear();
        playersRandom.clear();
        // The adapter holds playersRandom, not a copy of it, so entries added to that list are the
        // rows the ListView shows.
        adapter = new PlayersAdapter(this, R.layout.row, playersRandom);

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes playersRandom because that list backs the adapter.
                // DetailScreen shows whichever player is stored here when it is built.
                playerSelected = playersRandom.get(position);
                startActivity(new Intent(MainActivity.this, DetailScreen.class));
            }
        });

        new JSONAsyncTask().execute();
    }
}
