/*
 * Builds ready-to-start translate animations that slide a view sideways or down. Each static
 * method returns a new Animation, so callers can start one on any view without sharing state. The
 * first four move by a whole parent width over 350 ms with acceleration, and pair naturally as
 * in-from-one-side with out-to-the-other. The rest move by fixed pixel offsets and keep their end
 * position through fill-after.
 */
package com.prividex;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {

    /**
     * The X values are fractions of the parent's width, so +1.0 to 0.0 starts the view one full
     * parent width to the right and ends at its own layout position; Y stays at 0.
     */
    public static Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,   0.0f
    );
    inFromRight.setDuration(350);
    inFromRight.setInterpolator(new AccelerateInterpolator());
    return inFromRight;
}

    /**
     * Ends at -1.0, one parent width to the left, so the view leaves the screen. Fill-after is not
     * set, so once the animation finishes the view is drawn at its layout position again.
     */
    public static Animation outToLeftAnimation() {

        Animation outToLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  -1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,   0.0f
    );
    outToLeft.setDuration(350);
    outToLeft.setInterpolator(new AccelerateInterpolator());
    return outToLeft;
}

    public static Animation inFromLeftAnimation() {

        Animation inFromLeft = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  -1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,   0.0f
    );
    inFromLeft.setDuration(350);
    inFromLeft.setInterpolator(new AccelerateInterpolator());
    return inFromLeft;
}

    public static Animation outToRightAnimation() {

        Animation outToRight = new TranslateAnimation(
        Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,  +1.0f,
        Animation.RELATIVE_TO_PARENT,  0.0f,  Animation.RELATIVE_TO_PARENT,   0.0f
    );
    outToRight.setDuration(350);
    outToRight.setInterpolator(new AccelerateInterpolator());
    return outToRight;
}
    
    /**
     * The four-argument constructor takes absolute pixels, so the view starts 200 px left of its
     * layout position and slides to 0 over 1500 ms. setFillAfter keeps the final transform after
     * the animation ends.
     */
    public static Animation moveToRight()
    {
    	TranslateAnimation javaTranslateAnimation = new TranslateAnimation(-200,0,0,0);
        javaTranslateAnimation.setDuration(1500);
        javaTranslateAnimation.setFillAfter(true);
        return javaTranslateAnimation;
    }
    
    /**
     * Mirror of moveToRight: the view starts 200 px to the right and slides left into its layout
     * position.
     */
    public static Animation moveToLeft()
    {
    	TranslateAnimation javaTranslateAnimation = new TranslateAnimation(200,0,0,0);
        javaTranslateAnimation.setDuration(1500);
        javaTranslateAnimation.setFillAfter(true);
        return javaTranslateAnimation;
    }
    
    /**
     * Shifts the view 5 px right in 1 ms, which is effectively an immediate nudge, and fill-after
     * keeps the offset.
     */
    public static Animation moveToRightOne()
    {
    	TranslateAnimation javaTranslateAnimation = new TranslateAnimation(0,5,0,0);
        javaTranslateAnimation.setDuration(1);
        javaTranslateAnimation.setFillAfter(true);
        return javaTranslateAnimation;
    }
    
    public static Animation moveToLeftOne()
    {
    	TranslateAnimation javaTranslateAnimation = new TranslateAnimation(0,-5,0,0);
        javaTranslateAnimation.setDuration(1);
        javaTranslateAnimation.setFillAfter(true);
        return javaTranslateAnimation;
    }
    
    /**
     * The view starts 200 px above its layout position and drops into place over 1500 ms.
     */
    public static Animation moveDown()
    {
    	TranslateAnimation javaTranslateAnimation = new TranslateAnimation(0,0,-200,0);
        javaTranslateAnimation.setDuration(1500);
        javaTranslateAnimation.setFillAfter(true);
        return javaTranslateAnimation;
    }
}
