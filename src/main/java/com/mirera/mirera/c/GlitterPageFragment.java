/*
 * Shows one page of a colour palette. A factory method packs page index, layout resource and flags
 * into arguments, onCreate reads them back, and onCreateView inflates the layout and reveals one
 * section. The last page shows the picker, the dropper and a history row whose colours come from
 * SharedPreferences; a glitter page shows the glitter button; other pages fill the preset buttons.
 * Each coloured view holds its colour as an Integer tag. The getters return views found in
 * onCreateView, so they are null before it runs or when their section is not shown.
 */
package com.mirera.mirera.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.mirera.mirera.d.PaletteSettings;
import com.pellerel.coloringglittermermaid.R;

public class GlitterPageFragment extends androidx.fragment.app.Fragment {

    private int pageIndex;
    int paletteLayout;
    private boolean isLast;
    private boolean isGlitter;

    ImageView pickerButton, glitterButton, firstPaletteButton;
    ImageView dropperView;

    ImageView[] histViews = new ImageView[PaletteSettings.historySize];
    private SharedPreferences prefs;

    /**
     * getIdentifier gives 0 for an unknown name rather than throwing, so -1 only arises from an
     * exception, such as getActivity() returning null before the fragment is attached.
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
     * Leaves isGlitter out, which onCreate reads back as false, so such a page shows either the
     * history row or the preset palette.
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

    public static GlitterPageFragment newGlitterInstance(int page, boolean isLast, boolean isGlitter, int paletteLayout) {
        GlitterPageFragment fragment = new GlitterPageFragment();
        Bundle args = new Bundle();
        args.putInt("pageI", page);
        args.putInt("lPalette", paletteLayout);
        args.putBoolean("isLast", isLast);
        args.putBoolean("isGlitter", isGlitter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The same key is used for loading and saving, e.g. slot 2 maps to colorHist2, so history
     * persists between launches.
     */
    private String getHistKey(int histIndex) {
        return "colorHist" + Integer.toString(histIndex);
    }

    /**
     * The colour lives in the view's tag; histViews is filled only on the last page, so elsewhere
     * this finds a null slot.
     */
    private int getHistTag(int histIndex) {
        return (int) histViews[histIndex].getTag();
    }

    /**
     * Tag, background and pending preference change together; the caller applies the editor once
     * after all slots.
     */
    private void saveHistColor(int histIndex, int color, SharedPreferences.Editor editor ) {
        histViews[histIndex].setTag(color);
        histViews[histIndex].setBackgroundColor(color);
        editor.putInt(getHistKey(histIndex), color);
    }
    /**
     * Shifts every slot right by one and puts the new colour in slot 0, walking from the end so
     * each slot is read before being overwritten: [A,B,C,D,E] plus X becomes [X,A,B,C,D]. One
     * apply() writes all slots.
     */
    public void pushColor(int color) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = PaletteSettings.historySize - 1; i > 0; i--) {
            saveHistColor(i, getHistTag(i-1), editor);
        }
        saveHistColor(0, color, editor);
        editor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout  = inflater.inflate(paletteLayout, null);
        View paletteOriginView = layout.findViewById(getResourceId("paletteOriginLayout","id",
                layout.getContext()));
        View colorPickerView = layout.findViewById(getResourceId("colorPickerLayout","id",
                layout.getContext()));
        View glitterView = layout.findViewById(getResourceId("glitterLayout","id",
                layout.getContext()));

        prefs = layout.getContext().getSharedPreferences(getString(R.string.shared_pref_filekey),
                Context.MODE_PRIVATE);

        // Only one section is made visible, and the last page takes it even when isGlitter is set.
        if (isLast) {
            colorPickerView.setVisibility(View.VISIBLE);
            pickerButton = layout
                    .findViewById(getResourceId("colorPickerButton","id",layout.getContext()));
            dropperView = layout
                    .findViewById(getResourceId("colorDropperButton","id",layout.getContext()));
            for (int i = 0; i < PaletteSettings.historySize; i++) {
                ImageView histView = layout.findViewById(getResources().getIdentifier(
                        "colorHist" + Integer.toString(i),
                        "id",  getActivity().getPackageName()));
                // Slots never saved start as #cccccc.
                int savedColor = prefs.getInt(
                        getHistKey(i), Color.parseColor("#cccccc"));
                histView.setTag(savedColor);
                histView.setBackgroundColor(savedColor);
                histViews[i] = histView;
            }
        }
        else {
            if (isGlitter) {
                glitterView.setVisibility(View.VISIBLE);
                glitterButton = layout
                        .findViewById(getResourceId("colorGlitterButton", "id", layout.getContext()));
            }
            else {
                paletteOriginView.setVisibility(View.VISIBLE);

                // Button i gets colour resource pal_<pageIndex>_<i>, e.g. page 3, button 5 uses
                // pal_3_5.
                for (int i = 0; i < PaletteSettings.paletteCount; i++) {
                    ImageView button = layout.findViewById(getResources().getIdentifier(
                            "color" + Integer.toString(i),
                            "id", getActivity().getPackageName()));
                    if (i == 0) firstPaletteButton = button;
                    int color = ResourcesCompat.getColor(getResources(), getResources().getIdentifier("pal_" + Integer.toString(pageIndex) + "_" +
                            Integer.toString(i), "color", getActivity().getPackageName()), null);
                    button.setTag(color);
                    button.setBackgroundColor(color);
                }
            }
        }

        return layout;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set through a factory method; getBoolean returns false for the
        // absent isGlitter key.
        pageIndex = getArguments().getInt("pageI");
        paletteLayout = getArguments().getInt("lPalette");
        isLast = getArguments().getBoolean("isLast");
        isGlitter = getArguments().getBoolean("isGlitter");
    }


    public ImageView getPickerButton() {
        return pickerButton;
    }

    public ImageView getDropperButton() {
        return dropperView;
    }

    public ImageView getGlitterButton() {
        return glitterButton;
    }

    public ImageView getFirstPaletteButton() {
        return firstPaletteButton;
    }
}
