/*
 * Hosts a family-management screen whose layout holds two fragments, a caregiver list and an
 * add-child form, and switches between them with two tab views. onCreate builds the toolbar and
 * tabs, then shows the caregiver fragment and hides the other. Each tab click restyles both tabs
 * and swaps which fragment is visible. Edit requests from AddChildrenDetailFragment are passed on
 * to the add-child fragment, and the toolbar back arrow is the only way shown to close the screen.
 */
package com.miriro.whtk.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miriro.whtk.R;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.util.WHTKUtility;

public class ManageFamilyFragment extends FragmentActivity implements
        View.OnClickListener, AddChildrenDetailFragment.EditChildrenCallBackListener,
        AddChildFragment.EnableButtonInterface {

    ImageView back_navigation;

    /**
     * Both fragments are looked up by id in the inflated layout rather than created here, so they
     * exist for as long as the activity does.
     */
    private CareTakerFragment caretaker;
    private AddChildFragment addChild;
    /**
     * Reassigned before every switch, because a FragmentTransaction can be committed only once.
     */
    private FragmentTransaction fragmentTransaction;
    private NunitoRegularTextView caregiver_tab, kids_tab, toolbar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_caretaker_children);
        setupUI();

        FragmentManager fragmentManager = getSupportFragmentManager();

        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        caretaker = (CareTakerFragment) fragmentManager.findFragmentById(R.id.fragment_caretaker);
        addChild = (AddChildFragment) fragmentManager.findFragmentById(R.id.fragment_addchild);
        // Starts on the caregiver tab to match the styling set in setupUI; unlike the tab clicks,
        // this first switch is not added to the back stack.
        fragmentTransaction.show(caretaker);
        fragmentTransaction.hide(addChild);
        fragmentTransaction.commit();
    }

    private void setupUI() {
        caregiver_tab = (NunitoRegularTextView) findViewById(R.id.caregiver_tab);
        kids_tab = (NunitoRegularTextView) findViewById(R.id.kids_tab);

        toolbar_title = (NunitoRegularTextView) findViewById(R.id.txt_Title);
        toolbar_title.setText(getResources().getString(R.string.managefamily));

        back_navigation = (ImageView) findViewById(R.id.back_navigation);

        NunitoRegularTextView toolbar_next = (NunitoRegularTextView) findViewById(R.id.txt_Next);
        // INVISIBLE rather than GONE, so the hidden Next action still takes its space in the
        // toolbar layout.
        toolbar_next.setVisibility(View.INVISIBLE);

        caregiver_tab.setOnClickListener(this);
        kids_tab.setOnClickListener(this);
        back_navigation.setOnClickListener(this);

        // SRC_ATOP keeps the arrow's shape and paints it white.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        back_navigation.setBackground(upArrow);
        back_navigation.setVisibility(View.VISIBLE);

        caregiver_tab.setBackgroundResource(R.drawable.setting_caretaker_selected);
        kids_tab.setBackgroundResource(R.drawable.setting_addchild_unselected);
        kids_tab.setTextColor(getResources().getColor(R.color.text_gray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.caregiver_tab:
                caregiver_tab.setBackgroundResource(R.drawable.setting_caretaker_selected);
                kids_tab.setBackgroundResource(R.drawable.setting_addchild_unselected);
                caregiver_tab.setTextColor(getResources().getColor(R.color.text_white));
                kids_tab.setTextColor(getResources().getColor(R.color.text_gray));

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(caretaker);
                fragmentTransaction.hide(addChild);
                // Each tab switch is pushed on the back stack, but the empty onBackPressed means
                // the back key never pops these entries.
                fragmentTransaction.addToBackStack("caregiver");
                fragmentTransaction.commit();
                break;

            case R.id.kids_tab:
                caregiver_tab.setBackgroundResource(R.drawable.setting_caretaker_unselected);
                kids_tab.setBackgroundResource(R.drawable.setting_addchild_selected);
                caregiver_tab.setTextColor(getResources().getColor(R.color.text_gray));
                kids_tab.setTextColor(getResources().getColor(R.color.text_white));

                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(addChild);
                fragmentTransaction.hide(caretaker);
                fragmentTransaction.addToBackStack("kids");
                fragmentTransaction.commit();
                break;

            case R.id.back_navigation:
                finish();
                break;
        }
    }

    /**
     * Left empty, so the hardware back key does nothing; the screen closes only through finish()
     * on back_navigation.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onEditAction(String what, String tag, int parent, int child) {
        addChild.EditChange(what, tag, parent, child);
    }

    @Override
    public void Enable(boolean flag) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the first child of the content frame, which is the root inflated from
        // settings_caretaker_children, and hands it to WHTKUtility.removeView once the activity is
        // torn down.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        WHTKUtility.removeView(rootView);
    }

}
