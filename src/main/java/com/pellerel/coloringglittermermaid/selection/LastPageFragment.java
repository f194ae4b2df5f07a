/*
 * Builds the final selection page and shows or hides its recommended-app block according to a
 * boolean in the default shared preferences.
 */
package com.pellerel.coloringglittermermaid.selection;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.pellerel.coloringglittermermaid.R;

public class LastPageFragment extends Fragment {

    static LastPageFragment newInstance() {
        return new LastPageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Inflate the view from the layout XML
        View rootView = inflater.inflate(R.layout.selection_fragment_last, null);

        LinearLayout linearLayout = rootView.findViewById(R.id.app_recomended);

        // A missing "showapp" key reads as false, so the block stays hidden until that flag is
        // stored as true. INVISIBLE still keeps its space in the layout, unlike GONE.
        if (preferences.getBoolean("showapp", false)) {
            linearLayout.setVisibility(View.VISIBLE);
        } else
            linearLayout.setVisibility(View.INVISIBLE);

        return rootView;
    }
}
