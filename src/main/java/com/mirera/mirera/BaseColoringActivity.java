/*
 * Runs a coloring screen's color palette: it keeps the chosen color, highlights whichever palette,
 * glitter or dropper button is active, and pages through palette fragments in a ViewPager. A
 * subclass calls initPager and then initialize, which builds the adapter. The adapter records the
 * first, last and glitter pages as it creates them, and later calls reach their buttons through
 * those fields unless the static compactLayout flag selects the activity's own buttons. Selecting
 * a color through a button or the picker dialog ends in selectColor, which updates the palette,
 * clears the previous highlight and turns off dropper and glitter. Colors picked in the dialog go
 * into a history that is saved in shared preferences.
 */
package com.mirera.mirera;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirera.mirera.d.PaletteSettings;
import com.mirera.mirera.c.GlitterPageFragment;
import com.mirera.mirera.c.PalettePageFragment;
import com.mirera.mirera.b.IntHolder;
import com.pellerel.coloringglittermermaid.R;

public abstract class BaseColoringActivity extends AppCompatActivity {

    private ImageView currentButton;
    private ImageView previousButton;
    /**
     * Color last selected; the picker dialog also writes it while the user drags and reads it so
     * that it opens at the same color.
     */
    private int selectedColor;
    private int currentIndex = 0;
    /**
     * Stays true until the first selection, which restoreSelection makes on startup, so that
     * automatic pick does not call UserActions.notifyAction.
     */
    private boolean firstTouch = true;
    private boolean glitterActive = false;
    /**
     * Tells whether previousButton was highlighted as a glitter button, so it is later cleared
     * with markGlitterInactive rather than markColorButtonInactive.
     */
    private boolean glitterSelected = false;
    private boolean dropperActive = false;
    private ColorPalette palette;
    private ImageView prevArrow;
    private ImageView nextArrow;
    private ViewPager viewPager;
    /**
     * Pager handed over by initPager and moved into viewPager by initialize.
     */
    private ViewPager pendingPager;

    public static String packageName;

    private PagerAdapter pagerAdapter;
    /**
     * Static, so its value is shared by every instance of every subclass; initPager sets it to
     * false.
     */
    public static boolean compactLayout;
    private int dialogLayout;
    private int paletteLayout;
    int selectedIndex = 0;


    private int lastPageIndex=0;
    private int currentPage=0;

    /**
     * Pages the adapter created; in GLITTER mode the glitter page is the final one, in the other
     * modes the second-to-last.
     */
    private GlitterPageFragment glitterFragment;
    private GlitterPageFragment lastFragment;
    private GlitterPageFragment firstFragment;
    private SharedPreferences preferences;

    protected ImageView dropperButton;
    protected ImageView glitterButton;
    protected ImageView backgroundButton;

    /**
     * Parallel arrays indexed by history slot; each needs at least PaletteSettings.glitterCount
     * entries for pushColorHistory.
     */
    ImageView[] swatchViews;
    IntHolder[] swatches;

    /**
     * getInitialMode runs during field initialization, before a subclass's own fields are
     * assigned, so an override should not rely on them.
     */
    private ButtonLayoutMode mode = getInitialMode();


    /**
     * Writes one history slot: the holder keeps the value, and the view's tag lets setColorButton
     * read it back as the color. The key is only staged in the editor, which the caller must
     * apply.
     */
    private void setHistoryColor(int swatchIndex, int color, SharedPreferences.Editor editor) {
        swatches[swatchIndex].setValue(color);

        if (swatchViews[swatchIndex] != null) {
            swatchViews[swatchIndex].setTag(color);
            swatchViews[swatchIndex].setBackgroundColor(color);
        }

        // Save to preferences
        editor.putInt(getHistoryKey(swatchIndex), color);
    }

    /**
     * Walks from the last slot toward the first so each slot is copied before it is overwritten.
     * With four slots, slot 3 takes 2, 2 takes 1, 1 takes 0, and the oldest color is dropped; a
     * single apply then writes all slots at once.
     */
    private void pushColorHistory(int color) {
        SharedPreferences.Editor editor = preferences.edit();

        // Shift existing colors down
        for (int i = PaletteSettings.glitterCount - 1; i > 0; i--) {
            int previousColor = getHistoryColor(i - 1);
            setHistoryColor(i, previousColor, editor);
        }

        // Add new color at top
        setHistoryColor(0, color, editor);

        editor.apply();
    }

    /**
     * Keys run colorHist0, colorHist1 and so on, one per slot.
     */
    private String getHistoryKey(int index) {
        return "colorHist" + Integer.toString(index);
    }

    private int getHistoryColor(int index) {
        return swatches[index].getValue();
    }

    /**
     * Both arrows are shown first and then hidden at the ends. With three pages, page 0 hides only
     * the left arrow and page 2 only the right; with a single page both stay hidden.
     */
    private void updateArrowVisibility(int pageIndex) {

        if (pageIndex > 0 || pageIndex < getPageCount() - 1) {
            prevArrow.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
        }

        if (pageIndex == 0) {
            prevArrow.setVisibility(View.INVISIBLE);

        }

        if (pageIndex == getPageCount() - 1) {
            nextArrow.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Selects the first palette button once the first page exists, as a glitter button in
     * GLITTER_BUTTONS_FIRST_ROW mode and as a plain color otherwise. Until then it re-posts itself
     * every 100 ms on the calling thread's looper.
     */
    private void restoreSelection() {
        if (firstFragment != null && firstFragment.getFirstPaletteButton() != null) {
            if (mode != ButtonLayoutMode.GLITTER_BUTTONS_FIRST_ROW) {
                setColorButton(firstFragment.getFirstPaletteButton());
            } else {
                setGlitterWithColor(firstFragment.getFirstPaletteButton());
            }
        } else {
            // The first page is not created yet; retry shortly
            final Handler handler = new Handler();
            handler.postDelayed(new RefreshRunnable(), 100);
        }
    }

    public boolean isGlitterSelected() {
        return glitterSelected;
    }

    /**
     * Highlights the dropper button (the activity's own in compact layout, otherwise the last
     * page's), clears the previous button's highlight in the style it was set with, and turns
     * glitter off. Outside compact layout lastFragment must already exist.
     */
    public void activateColorDropper() {
        dropperActive = true;
        ImageView dropperView = compactLayout ? dropperButton : lastFragment.getDropperButton();
        markColorDropperActive(dropperView);

        if (getPreviousButton() != null) {
            if (isGlitterSelected()) {
                markGlitterInactive(getPreviousButton());
            } else {
                markColorButtonInactive(getPreviousButton());
            }
        }
        if (isGlitterActive()) {
            deactivateGlitter();
            glitterSelected = false;
        }
    }

    public void deactivateColorDropper() {
        dropperActive = false;
        ImageView dropperView = compactLayout ? dropperButton : lastFragment.getDropperButton();
        markColorDropperInactive(dropperView);
    }

    public boolean isColorDropperActive() {
        return dropperActive;
    }

    /**
     * Decides which fragment type the adapter builds and whether glitter is a separate toggle; in
     * GLITTER_BUTTONS_FIRST_ROW, activateGlitter and deactivateGlitter do nothing.
     */
    public enum ButtonLayoutMode {
        DEFAULT,
        GLITTER,
        GLITTER_BUTTONS_FIRST_ROW
    }

    protected enum ColorStyle {
        DEFAULT,
        GLITTER
    }

    protected enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public int getPaletteLayout() {
        return paletteLayout;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getDialogLayout() {
        return dialogLayout;
    }

    public ImageView getCurrentButton() {
        return currentButton;
    }

    public ImageView getPreviousButton() {
        return previousButton;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ButtonLayoutMode getInitialMode() {
        return ButtonLayoutMode.DEFAULT;
    }

    public void setCurrentButton(ImageView currentButton) {
        this.currentButton = currentButton;
    }

    /**
     * Must run before initialize, which takes the pager stored here. The dialog layout is later
     * inflated as the picker dialog, the palette layout as each palette page.
     */
    public void initPager(ViewPager pager, int dialogLayout, int paletteLayout) {
        pendingPager = pager;
        this.dialogLayout = dialogLayout;
        this.paletteLayout = paletteLayout;
        compactLayout = false;
    }

    /**
     * Requires initPager first, since it reads pendingPager. The left arrow starts hidden because
     * the pager opens on page 0. An offscreen limit of page count minus one keeps every page
     * created, so the fragment fields set in getItem stay filled; restoreSelection then picks the
     * starting color.
     */
    public void initialize(ColorPalette palette, ImageView prev, ImageView next) {

        this.palette = palette;

        prevArrow = prev;
        nextArrow = next;
        final Context context = getApplicationContext();
        packageName = context.getPackageName();

        prevArrow.setVisibility(View.INVISIBLE);

        viewPager = pendingPager;
        viewPager.setOffscreenPageLimit(getPageCount() - 1);
        pagerAdapter = new PalettePagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        restoreSelection();

    }

    public void setPreviousButton(ImageView previousButton) {
        this.previousButton = previousButton;
    }

    public void enableColorDropper(View v) {
        UserActions.notifyAction(0);
        activateColorDropper();
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * The palette and selectedColor take the color, and the previous button loses its highlight
     * unless it is the button just activated. Dropper and glitter turn off, and the preview shows
     * the color. Callers set and highlight currentButton before calling and set previousButton
     * after, so the comparison here sees the old previous button.
     */
    public void selectColor(int color) {
        getPalette().setColor(color);
        setSelectedColor(color);

        if (getPreviousButton() != null && getPreviousButton() != getCurrentButton()) {
            if (getPreviousButton() != null) {
                if (isGlitterSelected()) {
                    markGlitterInactive(getPreviousButton());
                } else {
                    markColorButtonInactive(getPreviousButton());
                }
            }
        }

        if (isColorDropperActive()) {
            deactivateColorDropper();
        }

        if (isGlitterActive()) {
            deactivateGlitter();
        }

        if (compactLayout) {
            if (backgroundButton != null){
                backgroundButton.setBackgroundColor(color);
                Log.i("button" ,"set background color = "+color);
            }
        } else {
            // Records the pager position at each selection; getCurrentPage returns it.
            currentPage = getViewPager().getCurrentItem();
            lastFragment.getPickerButton().setBackgroundColor(color);
        }
    }

    public abstract void markColorButtonActive(View button);

    public abstract void markColorButtonInactive(View button);

    public abstract void markGlitterActive(View button);

    public abstract void markGlitterInactive(View button);

    public abstract void markColorDropperActive(View button);

    public abstract void markColorDropperInactive(View button);

    /**
     * Moves one page right with animation; on the last page nothing happens, and prevPal mirrors
     * this at page 0.
     */
    public void nextPal(View v) {
        int currentItem = getViewPager().getCurrentItem();

        if (currentItem < getPageCount() - 1) {
            getViewPager().setCurrentItem(currentItem + 1, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(
                getString(R.string.shared_pref_filekey), Context.MODE_PRIVATE);

        // Fragment references are restored only outside compact layout, matching what
        // onSaveInstanceState stores; compactLayout is static, so it holds whatever value it had
        // before this instance was created.
        if (!compactLayout && savedInstanceState != null) {
            glitterFragment = (GlitterPageFragment) getSupportFragmentManager().getFragment(savedInstanceState, "glitterFragment");
            lastFragment = (GlitterPageFragment) getSupportFragmentManager().getFragment(savedInstanceState, "lastFragment");
            firstFragment = (GlitterPageFragment) getSupportFragmentManager().getFragment(savedInstanceState, "firstFragment");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        if (!compactLayout) {

            // Saved in every mode: after recreation the adapter reuses the restored pages without
            // calling getItem, so these are the only way the three fields are set again.
            getSupportFragmentManager().putFragment(outState, "glitterFragment", glitterFragment);
            getSupportFragmentManager().putFragment(outState, "lastFragment", lastFragment);
            getSupportFragmentManager().putFragment(outState, "firstFragment", firstFragment);

        }
    }

    /**
     * Opens the picker dialog; its OK button, not this method, applies and records the color.
     */
    public void pickerPal(View v) {
        UserActions.notifyAction(0);

        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.show(getSupportFragmentManager(), "tag");
    }

    public void prevPal(View v) {
        int currentItem = getViewPager().getCurrentItem();
        if (currentItem > 0) {
            getViewPager().setCurrentItem(currentItem - 1, true);
        }
    }

    /**
     * The tag of v must be an Integer color. The button is highlighted before selectColor and
     * stored as previous after it, so the next selection can clear it. glitterSelected false means
     * it will be cleared as a color button.
     */
    public void setColorButton(View v ){
        if (!firstTouch) {
            UserActions.notifyAction(0);
        }

        setCurrentButton((ImageView) v);
        markColorButtonActive(getCurrentButton());
        selectColor((Integer) getCurrentButton().getTag());

        setPreviousButton(getCurrentButton());
        glitterSelected = false;
        firstTouch = false;
    }

    /**
     * Same as setColorButton but leaves glitterSelected unchanged, so a button picked here is
     * later cleared in whichever style the earlier selection used.
     */
    public void setColorButtonFromRV(View v ){
        if (!firstTouch) {
            UserActions.notifyAction(0);
        }
        setCurrentButton((ImageView) v);
        markColorButtonActive(getCurrentButton());
        selectColor((Integer) getCurrentButton().getTag());
        setPreviousButton(getCurrentButton());
        firstTouch = false;
    }

    /**
     * Only turns glitter on; calling it while glitter is active does nothing, and selecting a
     * color or the dropper turns it off.
     */
    public void setGlitter(View v ){

        if (!firstTouch) {
            UserActions.notifyAction(0);
        }

        if (!isGlitterActive()) {
            activateGlitter();
        }


    }

    /**
     * Like setColorButton but highlights the button in glitter style and sets glitterSelected, so
     * the button is later cleared with markGlitterInactive.
     */
    public void setGlitterWithColor(View v ){
        if (!firstTouch) {
            UserActions.notifyAction(0);
        }

        setCurrentButton((ImageView) v);
        markGlitterActive(getCurrentButton());
        selectColor((Integer) getCurrentButton().getTag());

        setPreviousButton(getCurrentButton());
        glitterSelected = true;
        firstTouch = false;
    }

    /**
     * The dialog's layout comes from the host's getDialogLayout, and its views are found by name in
     * the host's package. The host must be a BaseColoringActivity.
     */
    public static class ColorPickerDialog extends AppCompatDialogFragment {

        private int color;
        private GradientView colorView;
        private GradientView brightnessView;
        private View okButton;
        private View cancelButton;

        /**
         * Looks up an id by name in the host's package; returns -1 if the lookup throws, while
         * getIdentifier itself returns 0 for an unknown name.
         */
        public int getResourceId(String pVariableName, String pResourcename, Context pContext) {
            try {
                return pContext.getResources().getIdentifier(pVariableName, pResourcename,
                        getActivity().getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * Builds the dialog from the host's layout, links the top gradient view to the bottom one,
         * whose listener reports each new color, and starts at the host's selected color.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(((BaseColoringActivity) getActivity()).getDialogLayout(), null);
            builder.setView(dialogView);
            colorView = dialogView.findViewById(getResourceId("top","id",dialogView.getContext()));
            brightnessView = dialogView.findViewById(getResourceId("bottom","id",dialogView.getContext()));
            okButton = dialogView.findViewById(getResourceId("buttonOkDialog","id",dialogView.getContext()));
            cancelButton = dialogView.findViewById(getResourceId("buttonCancelDialog","id",dialogView.getContext()));
            colorView.setBrightnessGradientView(brightnessView);
            brightnessView.setOnColorChangedListener(new ColorChangeListener());

            colorView.setColor(((BaseColoringActivity) getActivity()).getSelectedColor());

            ButtonClickListener buttonClickListener = new ButtonClickListener();
            okButton.setOnClickListener(buttonClickListener);
            cancelButton.setOnClickListener(buttonClickListener);

            return builder.create();
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Each change is stored both in the dialog and as the host's selectedColor, so the host's
         * selected color follows the drag even if the dialog is then cancelled. Only OK passes it
         * to selectColor and the palette.
         */
        class ColorChangeListener implements GradientView.OnColorChangedListener {

            @Override
            public void onColorChanged(GradientView gradientView, int newColor) {
                setColor(newColor);
                ((BaseColoringActivity) getActivity()).setSelectedColor(newColor);
            }
        }

        class ButtonClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                UserActions.notifyAction(0);

                // Clearing currentButton first makes selectColor treat any previous button as
                // different and remove its highlight. In compact layout the color joins the
                // activity's own history, otherwise the last page's history via pushColor. Either
                // button dismisses the dialog.
                if (v == okButton) {
                    ((BaseColoringActivity) getActivity()).setCurrentButton(null);
                    ((BaseColoringActivity) getActivity()).selectColor(getColor());

                    if (compactLayout) {
                        ((BaseColoringActivity) getActivity()).pushColorHistory(getColor());
                    } else {
                        ((BaseColoringActivity) getActivity()).lastFragment.pushColor(getColor());
                    }
                }

                dismiss();
            }

        }

    }

    public ColorPalette getPalette() {
        return palette;
    }

    public abstract int getPageCount();

    /**
     * Re-runs restoreSelection for the delayed retry.
     */
    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            restoreSelection();
        }
    }


    private class PalettePagerAdapter extends FragmentPagerAdapter {

        PalettePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * In DEFAULT and GLITTER_BUTTONS_FIRST_ROW the last page becomes lastFragment and the
         * second-to-last glitterFragment. GLITTER swaps them, so with five pages position 3 is
         * lastFragment and position 4 glitterFragment. The first page wins any overlap: with one
         * page, position 0 is only firstFragment, and with two pages in DEFAULT no glitterFragment
         * is set.
         */
        @Override
        public Fragment getItem(int position) {

            GlitterPageFragment fragment = null;
            boolean lastPage, secondLastPage, firstPage;
            lastPage = position == getPageCount() - 1;
            secondLastPage = position ==  getPageCount() - 2;
            firstPage = position == 0;

            switch (mode) {
                case DEFAULT:
                    fragment = GlitterPageFragment.newInstance(position, lastPage, getPaletteLayout());
                    break;

                case GLITTER_BUTTONS_FIRST_ROW:
                    // Held as a GlitterPageFragment so it can fill the same fields as the other
                    // modes.
                    fragment = PalettePageFragment.newInstance(position, lastPage, getPaletteLayout());
                    break;

                case GLITTER:
                    lastPage = position == getPageCount() - 2;
                    secondLastPage = position ==  getPageCount() - 1;
                    firstPage = position == 0;
                    fragment = GlitterPageFragment.newGlitterInstance(position, lastPage, secondLastPage, getPaletteLayout());
            }



            if (firstPage) {
                firstFragment = fragment;
            } else if (lastPage) {
                lastFragment = fragment;
            } else if (secondLastPage) {
                glitterFragment = fragment;
            }

            return fragment;
        }


        @Override
        public int getCount() {
            return getPageCount();
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            updateArrowVisibility(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Highlights the glitter button (the activity's own in compact layout, otherwise the glitter
     * page's), turns the dropper off and clears the previous button's color highlight.
     */
    public void activateGlitter() {
        if (mode != ButtonLayoutMode.GLITTER_BUTTONS_FIRST_ROW) {
            glitterActive = true;
            ImageView glitter = compactLayout ? glitterButton : glitterFragment.getGlitterButton();
            markGlitterActive(glitter);
            if (isColorDropperActive()) {
                deactivateColorDropper();
            }

            if (getPreviousButton() != null) {
                markColorButtonInactive(getPreviousButton());
            }


        }
    }

    /**
     * Outside compact layout glitterFragment must already be set.
     */
    public void deactivateGlitter() {
        if (mode != ButtonLayoutMode.GLITTER_BUTTONS_FIRST_ROW) {
            glitterActive = false;
            ImageView glitter = compactLayout ? glitterButton : glitterFragment.getGlitterButton();
            markGlitterInactive(glitter);
        }
    }

    public boolean isGlitterActive() {
        return glitterActive;
    }


}
