/*
 * Shows the kids screen: an AddChildFragment declared in the layout is made visible, Done opens
 * HomeActivity as a fresh task, and the back arrow opens CaregiverActivity. Edit actions from
 * AddChildrenDetailFragment are passed unchanged to that fragment; enable requests from
 * AddChildFragment are accepted and ignored.
 */
package com.miriro.whtk.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.miriro.whtk.R;
import com.miriro.whtk.customfonts.NunitoRegularTextView;
import com.miriro.whtk.fragment.AddChildFragment;
import com.miriro.whtk.fragment.AddChildrenDetailFragment;

public class ChildrenActivity extends WHTKBaseActivity implements View.OnClickListener, AddChildrenDetailFragment.EditChildrenCallBackListener, AddChildFragment.EnableButtonInterface {

    private FragmentTransaction fragmentTransaction;
    private AddChildFragment addChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color_DarkBlue));
        }
        setContentView(R.layout.activity_childrenactivity);
        // The views and the fragment must be inflated by setContentView before initUI and the
        // lookup below.
        initUI();

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Found by layout id, so the fragment comes from the inflated layout rather than being
        // added here.
        addChild = (AddChildFragment) fragmentManager
                .findFragmentById(R.id.fragment_addchild);
        fragmentTransaction.show(addChild);
        fragmentTransaction.commit();


    }

    /**
     * Initialises the views.
     */
    private void initUI() {
        NunitoRegularTextView title_text = (NunitoRegularTextView) findViewById(R.id.txt_Title);
        title_text.setText("Kids");

        NunitoRegularTextView text_next = (NunitoRegularTextView) findViewById(R.id.txt_Next);
        text_next.setText("Done");

        ImageView img_back = (ImageView) findViewById(R.id.back_navigation);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        // The tinted arrow is set as the image's background.
        img_back.setBackground(upArrow);


        text_next.setOnClickListener(this);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts CaregiverActivity and finishes this screen rather than returning
                // through the back stack.
                Intent back_to_setting = new Intent(ChildrenActivity.this, CaregiverActivity.class);
                startActivity(back_to_setting);
                finish();
            }
        });
    }

    /**
     * @param what
     * @param tag
     * @param parent
     * @param child
     */
    @Override
    public void onEditAction(String what, String tag, int parent, int child) {
        // Uses the fragment found in onCreate, so this only works after onCreate has run.
        addChild.EditChange(what,tag,parent,child);
    }

    @Override
    public void Enable(boolean status) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_Next:
                    Intent intent_home = new Intent(ChildrenActivity.this, HomeActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the current task, so Home becomes its root
                    // and Back from Home does not return here.
                    intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent_home); //Start Home Activity here
                    break;
        }
    }
}
