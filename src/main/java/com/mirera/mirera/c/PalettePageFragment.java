/*
 * Shows one palette page with image buttons. onCreate reads page index, layout resource and isLast
 * from arguments, and onCreateView inflates the layout and reveals one section. The last page
 * shows the picker and dropper and loads history colours from SharedPreferences into its buttons;
 * any other page colours its preset buttons from resources. Each button holds its colour as an
 * Integer tag.
 */
package com.mirera.mirera.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;

import com.mirera.mirera.d.PaletteSettings;
import com.pellerel.coloringglittermermaid.R;

public class PalettePageFragment extends androidx.fragment.app.Fragment {

    private int pageIndex;
    private int paletteLayout;
    private boolean isLast;
    private ImageButton pickerButton, dropperButton, firstPaletteButton;
    private SharedPreferences prefs;

    /**
     * Returns -1 only when the lookup throws, e.g. with no attached activity; an unknown name
     * gives 0.
     */
    private int getResourceId(String name, String defType, Context c){
        try {
            return c.getResources().getIdentifier(name, defType, getActivity().getPackageName());
        }
        catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sized from PaletteSettings.historySize when the fragment is constructed; a later
     * setHistorySize does not resize it.
     */
    private ImageButton[] histButtons =
            new ImageButton[PaletteSettings.historySize];

    /**
     * Stores the page settings under "pageI", "lPalette" and "isLast", which onCreate() reads back.
     */
    public static GlitterPageFragment newInstance(int page, boolean isLast, int paletteLayout) {
        GlitterPageFragment fragment = new GlitterPageFragment();
        Bundle args = new Bundle();
        args.putInt("pageI", page);
        args.putInt("lPalette", paletteLayout);
        args.putBoolean("isLast", isLast);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same keys the history row is stored under, colorHist0 to colorHist4 with the default size.
     */
    private String getHistKey(int histIndex) {
        return "colorHist" + Integer.toString(histIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout  = inflater.inflate(paletteLayout, null);
        View paletteOriginView = layout.findViewById(getResourceId("paletteOriginLayout","id",
                layout.getContext()));
        View colorPickerView = layout.findViewById(getResourceId("colorPickerLayout","id",
                layout.getContext()));

        prefs = layout.getContext().getSharedPreferences(getString(R.string.shared_pref_filekey),
                Context.MODE_PRIVATE);

        // The last page never shows the preset section; any other page never shows the picker.
        if (isLast) {
            colorPickerView.setVisibility(View.VISIBLE);
            pickerButton = layout
                    .findViewById(getResourceId("colorPickerButton","id",layout.getContext()));
            dropperButton = layout
                    .findViewById(getResourceId("colorDropperButton","id",layout.getContext()));
            // One history button per slot, colorHist0 onward, each restored from its saved
            // preference.
            for (int i = 0; i < PaletteSettings.historySize; i++) {
                ImageButton histButton = layout.findViewById(getResources().getIdentifier(
                        "colorHist" + Integer.toString(i),
                        "id",  getActivity().getPackageName()));
                // Slots never saved default to #cccccc.
                int savedColor = prefs.getInt(
                        getHistKey(i), Color.parseColor("#cccccc"));
                histButton.setTag(savedColor);
                histButton.setBackgroundColor(savedColor);
                histButtons[i] = histButton;
            }
        }
        else {
            paletteOriginView.setVisibility(View.VISIBLE);
            // Fills buttons color0 to color15 at the default paletteCount of 16.
            for (int i = 0; i < PaletteSettings.paletteCount; i++) {
                ImageButton button = layout.findViewById(getResources().getIdentifier(
                        "color" + Integer.toString(i),
                        "id",  getActivity().getPackageName()));
                if (i==0) firstPaletteButton = button;
                // Resource name is pal_<page>_<slot>, e.g. page 2, slot 7 reads pal_2_7.
                int color = ResourcesCompat.getColor(getResources(), getResources().getIdentifier("pal_" + Integer.toString(pageIndex) + "_" +
                        Integer.toString(i), "color", getActivity().getPackageName()), null);
                button.setTag(color);
                button.setBackgroundColor(color);
            }
        }

        return layout;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying these keys; absent keys read as 0 or false.
        pageIndex = getArguments().getInt("pageI");
        paletteLayout = getArguments().getInt("lPalette");
        isLast = getArguments().getBoolean("isLast");
    }

}
