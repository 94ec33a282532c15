/*
 * Factories for endless linear rotations about a view's centre, one clockwise and one
 * counter-clockwise. Each starts on the first frame it is drawn and restarts after every cycle.
 */
package com.valrario.bike.component.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class SpinAnimations {

    //顺时针旋转
    public static Animation createClockwiseSpin() {
        // Each cycle turns three full turns, from 0 to 1080 degrees. Restarting at 0 shows no
        // jump, because 1080 and 0 are the same angle, and linear interpolation keeps the speed
        // even.
        Animation animation = new RotateAnimation(0.0f, 1080.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(new LinearInterpolator());

        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);

        animation.setStartTime(Animation.START_ON_FIRST_FRAME);
        return animation;
    }
    
    //逆时针旋转
    public static Animation createCounterClockwiseSpin() {
        // Goes from 720 down to 0, two turns counter-clockwise per cycle. The restart jump from 0
        // back to 720 is invisible, because both are the same angle.
        Animation animation = new RotateAnimation(720.0f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setInterpolator(new LinearInterpolator());
        
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);

        animation.setStartTime(Animation.START_ON_FIRST_FRAME);
        return animation;
    }
    
  
}
