// Stand-in for the Google Places SDK (com.google.android.libraries.places), a Google service
// gated by a sign-in key that cannot be had here (the served Places artifact lacks this API):
// only what this project calls, written from its callers.
// A plain search screen: the typed text goes to the device's Geocoder, the matches are listed,
// and the one picked comes back as RESULT_OK with its name and position (no place id: Geocoder
// has none). No Geocoder or a failed look-up answers RESULT_ERROR; Back answers RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;
    private static final int MAX_RESULTS = 5;

    private final List<Address> addresses = new ArrayList<>();
    private ArrayAdapter<String> names;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText query = new EditText(this);
        query.setHint("Search for a place");
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString());
            return true;
        });
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(this);
        list.setAdapter(names);
        list.setOnItemClickListener((parent, view, position, id) -> choose(addresses.get(position)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    private void search(String text) {
        if (!Geocoder.isPresent()) {
            fail("No geocoder on this device");
            return;
        }
        Geocoder geocoder = new Geocoder(this);
        new Thread(() -> {
            try {
                List<Address> found = geocoder.getFromLocationName(text, MAX_RESULTS);
                runOnUiThread(() -> show(found));
            } catch (IOException e) {
                runOnUiThread(() -> fail(e.getMessage()));
            }
        }).start();
    }

    private void show(List<Address> found) {
        addresses.clear();
        names.clear();
        if (found != null) {
            for (Address address : found) {
                addresses.add(address);
                names.add(name(address));
            }
        }
        names.notifyDataSetChanged();
    }

    /** Answers with the fields the caller asked for. */
    private void choose(Address address) {
        String[] asked = getIntent().getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
        List<String> fields = asked != null ? Arrays.asList(asked) : new ArrayList<>();
        Intent result = new Intent();
        if (fields.contains(Place.Field.NAME.name())) {
            result.putExtra(Autocomplete.EXTRA_PLACE_NAME, name(address));
        }
        if (fields.contains(Place.Field.LAT_LNG.name()) && address.hasLatitude() && address.hasLongitude()) {
            result.putExtra(Autocomplete.EXTRA_LATITUDE, address.getLatitude());
            result.putExtra(Autocomplete.EXTRA_LONGITUDE, address.getLongitude());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static String name(Address address) {
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
    }

    private void fail(String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, message));
        finish();
    }
}
