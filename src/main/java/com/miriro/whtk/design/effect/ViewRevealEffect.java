/*
 * Plays circular reveal animations that hide or show a view. Both are centred on the view's
 * top-left corner (0, 0). ViewAnimationUtils.createCircularReveal needs API 21 or later.
 */
package com.miriro.whtk.design.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

public class ViewRevealEffect {

    /**
     * Invisible Reaveal Effect by Making Circular Reveal
     */
    public void loginInvisibleReavilEffect(final View view){

        int centerX = (view.getLeft() + view.getRight())/2;
        int centerY = (view.getTop() + view.getBottom())/2;
        int initialRadius = view.getWidth();

        // The radius shrinks from the view's width to zero: a 300-pixel-wide view starts with a
        // 300-pixel circle.
        Animator anim = ViewAnimationUtils.createCircularReveal(view,
                0, 0, initialRadius, 0);
        anim.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Without this the view would appear again in full once the clipping animation
                // ends.
                view.setVisibility(View.INVISIBLE);
            }
        });
        anim.start();
    }

    /**
     * Visible Reaveal Effect by Making Circular Reveal
     */
    public void loginVisibleReavilEffect(View view){

        int centerX = (view.getLeft() + view.getRight())/2;
        int centerY = (view.getTop() + view.getBottom())/2;

        Animator anim =
                ViewAnimationUtils.createCircularReveal(view, 0, 0, 0,
                        Math.max(view.getWidth(), view.getHeight()));
        // The view is made visible before start so that the growing circle is seen. It runs from
        // radius 0 up to the larger of width and height.
        view.setVisibility(View.VISIBLE);
        anim.start();
    }

}
